package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class b01about extends Activity {
}
