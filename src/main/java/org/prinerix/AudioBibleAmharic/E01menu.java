package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class E01menu extends Activity {
}
