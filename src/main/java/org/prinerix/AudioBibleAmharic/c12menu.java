package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class c12menu extends Activity {
}
