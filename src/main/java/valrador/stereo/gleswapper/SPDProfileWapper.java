/*
 * Fetches this application's stereo profile and a store name from a bound remote service and hands
 * both to native code. setup binds the service and loads the native libraries. If binding fails,
 * it feeds native code a default profile at once. Otherwise a worker thread blocks on a shared
 * lock until the connection callback stores the binder, then makes the two remote calls, passes
 * the results to native code and unbinds. The static mService, profile and storeName fields are
 * shared between the connection callback, setup and that thread.
 */
package valrador.stereo.gleswapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import valrador.store.service.ISPDService4Game;

public class SPDProfileWapper
{
	private static final String TAG = "SPDProfileWapper";

	private static final String ACTION_SERVER = "valrador.store.service.ISPDService4Game";
	private static final String NAME_SERVER = "com.valrador.vrstore";

	private static ISPDService4Game mService;
	private static Object lock = new Object();
	
	private static Context mContext;
	private static boolean mIsBind;
	private static SPDProfile profile;
	private static String storeName;
	
	static
	{
		mService = null;
	}

	private static ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.e(TAG, "onServiceDisconnected()"); 
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder boundService)
		{
			// The binder is stored before notifying, so the waiting thread finds mService non-null
			// when its loop re-checks.
			mService = ISPDService4Game.Stub.asInterface(boundService);
			Log.e(TAG, "onServiceConnected()");
			synchronized(lock) {
				lock.notify();
			}
		}
	};

	private static SPDProfile getRemoteProfile(String packageName)
	{
		SPDProfile profile = null;
		// block until onServiceConnected delivers the binder
		synchronized(lock) {
			// The loop re-tests mService after each wakeup, and an interrupt is logged and waited
			// out again, so the method returns only once a binder exists.
			while(mService == null) {
			    try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// A RemoteException gives the defaults of new SPDProfile(), as the unbound branch does.
			profile = mService.getSPDProfile(packageName);
		} catch (RemoteException e) {
			e.printStackTrace();
			profile = new SPDProfile();
		}
		return profile;
	}

	private static String getRemoteStoreName()
	{
		String storeName = null;
		synchronized(lock) {
			while(mService == null) {
			    try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// A RemoteException leaves storeName null, and that null reaches native_setVRStoreName
			// just as it does in the unbound branch.
			storeName = mService.getStoreName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return storeName;
	}

	public static void setup(final Context context)
	{
		mContext = context;
		
		Intent remote_svc_intent = new Intent(ACTION_SERVER);
		remote_svc_intent.setPackage(NAME_SERVER);
		mIsBind = mContext.bindService(remote_svc_intent, conn, Context.BIND_AUTO_CREATE);
		try {
			System.loadLibrary("EGL");//load Android's libEGL.so
			System.loadLibrary("Wappers");
			System.loadLibrary("Stereo");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Could not load native library:libWappers.so libStereo.so", Toast.LENGTH_LONG).show();
			mContext.unbindService(conn);
			return;
		}
		if(!mIsBind)
		{
			Toast.makeText(mContext, "Can not bind remote service,use default parameters!", Toast.LENGTH_SHORT).show();
			profile = new SPDProfile();
			storeName = null;
			native_setVRStoreName(storeName);
			native_setup(profile);
			return;
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				storeName = getRemoteStoreName();
				profile = getRemoteProfile(mContext.getPackageName());
				native_setVRStoreName(storeName);
				native_setup(profile);
				mContext.unbindService(conn);
			}
		}).start();
	}
	
	private static native void native_setup(SPDProfile profile);
	private static native void native_setVRStoreName(String storeName);
}
