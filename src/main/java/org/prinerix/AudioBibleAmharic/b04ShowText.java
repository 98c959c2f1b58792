package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class b04ShowText extends Activity {
}
