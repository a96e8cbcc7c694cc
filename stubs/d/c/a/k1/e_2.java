// Plain stand-in for the push SDK's service (a push server's client is not rebuilt): it binds nothing.
package d.c.a.k1;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class e_2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
