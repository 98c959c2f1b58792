package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class D04moreapps extends Activity {
}
