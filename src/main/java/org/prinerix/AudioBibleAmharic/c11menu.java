package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class c11menu extends Activity {
}
