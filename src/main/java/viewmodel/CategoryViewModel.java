package viewmodel;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.bootstrap.BaseApplication;

import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.MobileConfig;

import java.util.Arrays;
import java.util.List;

/**
 * The agency's evidence categories from the mobile config, kept current as the config changes.
 */
public class CategoryViewModel extends AndroidViewModel implements MobileConfigManager.ConfigListener<MobileConfig> {
    public final MutableLiveData<List<String>> categories = new MutableLiveData<>();
    public final MobileConfigManager<MobileConfig> configManager;

    @SuppressWarnings("unchecked")
    public CategoryViewModel(Application application) {
        super(application);
        configManager = ((BaseApplication) application).mobileConfigManager();
        // pushes the current config at once, so categories has a value before the screen reads it
        configManager.addListener(this, true);
    }

    @Override
    public void onConfigUpdated(MobileConfig config) {
        List<String> list = Arrays.asList(config.getCategories());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            categories.setValue(list);
        } else {
            categories.postValue(list);
        }
    }

    @Override
    public void onCleared() {
        configManager.listeners.remove(this);
    }
}
