package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class B10note extends Activity {
}
