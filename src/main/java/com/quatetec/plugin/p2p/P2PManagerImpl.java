/*
 * Binds to a P2P service declared in the app's own package, choosing between a compat and a plain
 * service class, and forwards calls to the IP2PSpider binder it receives. startUp has to run
 * first: it stores the Context, requests the binding, waits up to one second on the lock for
 * onServiceConnected, and then calls the remote startUp. onServiceDisconnected clears the binder
 * and rebinds, at most five times over the object's lifetime. Calls made while no binder is held
 * log an error and return a default value.
 */
package com.quatetec.plugin.p2p;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.quatetec.plugin.utils.PluginLogger;
import com.quatetec.plugin.utils.UrlHelper;

import java.io.BufferedReader;
import java.io.FileReader;

class P2PManagerImpl implements ServiceConnection, IP2PManager {
    private static final String TAG = P2PManagerImpl.class.getSimpleName();

    private static final P2PManagerImpl INSTANCE = new P2PManagerImpl();

    public static P2PManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Used only to let onServiceConnected wake a startUp call that is waiting for the binding.
     */
    private final Object lock = new Object();
    private IP2PSpider spider;
    private Context context;
    /**
     * Counts disconnects and is never reset, so automatic rebinding stops permanently after the
     * fifth one.
     */
    private int restartCount = 0;

    private P2PManagerImpl() {
    }

    /**
     * The compat service is used only when it is declared in the manifest, the current
     * process is the main process (assumed when it cannot be read) and the device model
     * is not one of the excluded ones.
     */
    private boolean shouldUseCompatService() {
        ServiceInfo[] services;
        boolean found = false;
        try {
            // Reads the services declared in the manifest; any failure leaves found false, which
            // selects the plain service.
            services = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    if ("com.quatetec.tvsdk.p2p.P2PServiceCompat".equals(service.name)) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (found) {
            BufferedReader reader = null;
            boolean isMainProcess;
            try {
                // The cmdline file holds the process name padded with NUL characters, and trim
                // removes them because they are below the space character. A secondary process
                // name differs from the package name, so it counts as not the main process. A read
                // failure, including a null line, falls back to treating this as the main process.
                reader = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/cmdline"));
                String cmdLine = reader.readLine().trim();
                isMainProcess = context.getPackageName().equals(cmdLine);
            } catch (Throwable t) {
                t.printStackTrace();
                isMainProcess = true;
            } finally {
                UrlHelper.closeQuietly(reader);
            }

            if (isMainProcess) {
                // The two listed device models always use the plain service, even when the compat
                // service is declared.
                String model = Build.MODEL;
                if ("长虹智能电视".equals(model) || "C3000i".equals(model)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void connectToService(boolean restart) {
        // Binding is only requested when no binder is held and startUp has stored a Context, so
        // repeated calls do not stack bindings.
        if (spider == null && context != null) {
            try {
                Intent intent = new Intent();
                if (shouldUseCompatService()) {
                    intent.setClassName(context.getPackageName(), "com.quatetec.tvsdk.p2p.P2PServiceCompat");
                } else {
                    intent.setClassName(context.getPackageName(), "com.quatetec.tvsdk.p2p.P2PService");
                }
                // The flag is false for the first bind from startUp and true only for rebinds
                // triggered by onServiceDisconnected.
                intent.putExtra("restart", restart);
                // BIND_AUTO_CREATE starts the service if needed. The binder arrives asynchronously
                // in onServiceConnected, not as the result of this call.
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (Throwable t) {
                PluginLogger.e(TAG, "connectToService", t);
            }
        }
    }

    @Override
    public String crawl(String link) {
        // Returns "" when there is no binder or the remote call throws, unlike P2PManager, which
        // returns null when startUp was never called.
        String result = "";
        // Taking a local copy means a disconnect that nulls the field between the check and the
        // call cannot cause a NullPointerException here.
        IP2PSpider current = spider;
        if (current == null) {
            PluginLogger.e(TAG, "P2PService is not connected on crawl");
        } else {
            try {
                result = current.crawl(link);
            } catch (RemoteException e) {
                PluginLogger.e(TAG, "crawl", e);
            }
        }

        return result;
    }

    @Override
    public boolean isConnected() {
        return spider != null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        spider = IP2PSpider.Stub.asInterface(service);
        PluginLogger.i(TAG, "onServiceConnected connected OK!");
        try {
            synchronized (lock) {
                // Wakes a startUp that is blocked in lock.wait so it can proceed to the remote
                // startUp call.
                lock.notifyAll();
            }
        } catch (Throwable t) {
            PluginLogger.i(TAG, "P2PManager notifyAll:" + t.getMessage());
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PluginLogger.i(TAG, "onServiceDisconnected");
        spider = null;
        restartCount++;
        // For example, disconnects 1 to 5 each trigger a rebind, and the sixth and later only log
        // and clear the binder.
        if (restartCount <= 5) {
            PluginLogger.i(TAG, "Service restart times: " + restartCount);
            connectToService(true);
        }
    }

    @Override
    public void setTimeout(long ms) {
        if (!isConnected()) {
            PluginLogger.e(TAG, "P2PService is not connected on setTimeout");
        } else {
            try {
                spider.setTimeout(ms);
            } catch (RemoteException e) {
                PluginLogger.e(TAG, "setTimeout", e);
            }
        }

    }

    @Override
    public void shutDown() {
        if (spider != null && context != null) {
            try {
                spider.shutDown();
            } catch (Throwable t) {
                PluginLogger.e(TAG, "shutDown", t);
            } finally {
                // Even when the remote shutDown throws, the connection is unbound and cleared.
                context.unbindService(this);
                spider = null;
            }
        }
    }

    @Override
    public void startUp(Context context) {
        this.context = context;
        connectToService(false);
        // If a binder is already held, as on a repeated startUp, the call is forwarded without
        // waiting.
        if (!isConnected()) {
            try {
                synchronized (lock) {
                    // Returns on notifyAll or after 1000 ms. If the service has not connected by
                    // then, the remote startUp below is skipped and not retried when the
                    // connection arrives later.
                    lock.wait(1000);
                }
            } catch (InterruptedException e) {
                PluginLogger.i(TAG, "waitForConnected:" + e.getMessage());
            }
            PluginLogger.i(TAG, "waitForConnected finish");
        }

        if (spider != null) {
            try {
                spider.startUp();
            } catch (RemoteException e) {
                PluginLogger.e(TAG, "startUp", e);
            }
        }
    }

    @Override
    public void stopPlay(String link) {
        IP2PSpider current = spider;
        if (current == null) {
            PluginLogger.e(TAG, "P2PService is not connected on stopPlay");
        } else {
            try {
                current.stopPlay(link);
            } catch (RemoteException e) {
                PluginLogger.e(TAG, "stopPlay", e);
            }
        }
    }
}
