package org.prinerix.AudioBibleAmharic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class b05PlayService extends Service {

	public MyBinder myBinder = new MyBinder();

	public class MyBinder extends Binder {
		b05PlayService getService() {
			return b05PlayService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
}
