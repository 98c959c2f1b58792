package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class b02config extends Activity {
}
