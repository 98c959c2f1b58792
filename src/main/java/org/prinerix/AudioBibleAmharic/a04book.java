package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class a04book extends Activity {
}
