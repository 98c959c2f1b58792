package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class B06BuyShowText extends Activity {
}
