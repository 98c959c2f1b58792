package org.prinerix.AudioBibleAmharic;

import android.app.Activity;

public class VideoSample extends Activity {
}
