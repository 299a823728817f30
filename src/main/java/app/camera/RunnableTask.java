/*
 * Runs one of three deferred jobs chosen by the constructor. Kind 0 marks the camera view model
 * not ready. Kind 1 works out the application's clock offset from a list of NTP servers. Kind 2
 * stops a category list's refresh indicator.
 */
package app.camera;

import com.ixlevik.CaptureApplication;
import com.ixlevik.R;
import com.ixlevik.sdk.activity.CategoryListActivity;

import java.util.Date;

/**
 * Runnable that performs one of several tasks, chosen by the constructor used.
 */
public final class RunnableTask implements Runnable {
    /**
     * Set by the constructor: 0 view model, 1 application, 2 category list.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CameraViewModel cameraViewModel = (CameraViewModel) this.target;
                cameraViewModel.getReadySource().setValue(false);
                return;
            case 1:
                CaptureApplication captureApplication = (CaptureApplication) this.target;
                captureApplication.logger.info("executorService::updateNtpTime()");
                String[] stringArray = captureApplication.getResources().getStringArray(R.array.ntp_servers);
                boolean synced = false;
                // each further server is asked with a longer timeout
                for (int index = 0; index < stringArray.length; index++) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The second argument is the index times 2000, which gives 0 for the first
                    // server, 2000 for the second and 4000 for the third.
                    synced = captureApplication.dataStore.requestTime(stringArray[index], index * 2000);
                    if (!synced) {
                        continue;
                    }
                    long ntpTime = captureApplication.dataStore.ntpTime;
                    long currentTimeMillis2 = System.currentTimeMillis();
                    // The stored value is the offset to add to the system clock: an NTP time of
                    // 10500 against a system time of 10000 gives 500.
                    captureApplication.lastSyncTime = ntpTime - currentTimeMillis2;
                    captureApplication.logger.debug("took {} ms to get NTP time", Long.valueOf(System.currentTimeMillis() - currentTimeMillis));
                    // The logged NTP date is rebuilt as the system time plus the offset, which
                    // equals ntpTime.
                    captureApplication.logger.debug("SysDate: {} NtpDate: {} mDelta: {}", new Date(), new Date(currentTimeMillis2 + captureApplication.lastSyncTime), Long.valueOf(captureApplication.lastSyncTime));
                    // The loop stops at the first server that answers, so a later server is asked
                    // only after every earlier one has failed.
                    break;
                }
                // synced stays false when every server fails or the array is empty, and either
                // case leads to the warning.
                if (synced) {
                    return;
                }
                captureApplication.logger.warn("Unable to lookup NTP time");
                return;
            case 2:
                CategoryListActivity categoryListActivity = (CategoryListActivity) this.target;
                categoryListActivity.setRefreshing(false);
                return;
        }
    }

    public RunnableTask(CaptureApplication captureApplication) {
        this.kind = 1;
        this.target = captureApplication;
    }

    public RunnableTask(CategoryListActivity categoryListActivity) {
        this.kind = 2;
        this.target = categoryListActivity;
    }

    public RunnableTask(CameraViewModel cameraViewModel) {
        this.kind = 0;
        this.target = cameraViewModel;
    }
}
