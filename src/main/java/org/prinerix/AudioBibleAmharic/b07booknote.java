package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class b07booknote extends Activity {
}
