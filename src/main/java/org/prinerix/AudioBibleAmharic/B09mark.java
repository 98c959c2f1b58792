package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class B09mark extends Activity {
}
