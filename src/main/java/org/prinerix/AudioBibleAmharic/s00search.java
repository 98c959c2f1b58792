package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class s00search extends Activity {
}
