/*
 * Builds the settings "about" screen. The version line is built from the app name, version name
 * and an optional revision, shown with a localized back label and the legal text. In debug
 * configurations it appends device build fields, screen size, density and memory figures to the
 * legal text. The fragment registers for language changes in onCreate, unregisters in onDetach and
 * rebuilds the whole text on each change. A back click pops the fragment back stack.
 */
package com.ef.efekta;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@EFragment(R.layout.settings_app_about)
public class AppAboutFragment extends Fragment
        implements LanguageChangeListener {

    private static final String TAG = AppAboutFragment.class.getSimpleName();

    @ViewById
    TextView versionTextView;

    @ViewById
    TextView backTextView;

    @ViewById
    TextView legalText;

    private LanguageService languageService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with removal in onDetach.
        languageService = ServiceProvider.getLanguageService();
        languageService.addLanguageChangeListener(this);
    }

    @AfterViews
    final void initViews() {
        // Runs once the views are bound, since updateAboutText writes to them.
        updateAboutText();
    }

    private void updateAboutText() {
        // Needs an attached activity; the application context supplies the version name and string
        // resources.
        final Context context = getActivity().getApplicationContext();
        final String version = Utils.getApplicationVersionName(context);
        final String appName = context.getString(R.string.app_name);
        // Example: app name "App" with version "1.2" gives "App V1.2", and revision "r5" extends
        // it to "App V1.2(r5)".
        final String versionInfo = appName + " V" + version;

        String rv = ApplicationConfig.INSTANCE.getAppRevision();
        String fullVerNameStr = versionInfo;
        // A null or empty revision adds no parentheses.
        if ((rv != null) && !rv.isEmpty()) {
            fullVerNameStr += "(" + rv + ")";
        }
        String legalInfo = context.getString(R.string.settings_legal_info);

        backTextView.setText(languageService.get(Str.LAN_SETTINGS_ABOUT));
        versionTextView.setText(fullVerNameStr);
        // setText replaces the whole text, so rebuilding on a language change does not pile up the
        // debug lines appended below.
        legalText.setText(legalInfo);

        // The device, screen and memory details appear only when the configuration reports debug.
        if (ApplicationConfig.INSTANCE.isDebug()) {
            // device build info
            String buildInfo = "";
            buildInfo += Build.BOARD + "\n";
            buildInfo += Build.BOOTLOADER + "\n";
            buildInfo += Build.BRAND + "\n";
            buildInfo += Build.CPU_ABI + "\n";
            buildInfo += Build.CPU_ABI2 + "\n";
            buildInfo += Build.DEVICE + "\n";
            buildInfo += Build.DISPLAY + "\n";
            buildInfo += Build.FINGERPRINT + "\n";
            buildInfo += Build.HARDWARE + "\n";
            buildInfo += Build.HOST + "\n";
            buildInfo += Build.ID + "\n";
            buildInfo += Build.MANUFACTURER + "\n";
            buildInfo += Build.MODEL + "\n";
            buildInfo += Build.PRODUCT + "\n";
            buildInfo += Build.RADIO + "\n";
            buildInfo += Build.TAGS + "\n";
            buildInfo += Build.VERSION.SDK_INT + "\n";
            legalText.append("\nDevice build info:\n" + buildInfo + "\n");

            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Screen size in pixels from the activity's default display.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            String screenSize = width + "x" + height;
            legalText.append("\nScreenSize:\n" + screenSize + "\n");

            float mydensity = getResources().getDisplayMetrics().density;
            legalText.append("\nDensity:\n" + mydensity + "\n");
            // memory info
            appendMemInfo();
        }
    }

    private void appendMemInfo() {
        // Integer division: a max heap of 100,663,296 bytes prints as 96M. The native allocated
        // bytes are divided once, so they print in K.
        long heapSize = Runtime.getRuntime().maxMemory();
        long allocatedSize = Debug.getNativeHeapAllocatedSize();
        legalText.append("\nMemInfo:\n");
        legalText.append("Max heap size = " + (heapSize / 1024 / 1024) + "M\n");
        legalText.append("Allocate heap size = " + (allocatedSize / 1024) + "K\n");
        String sMemTotal = "MemTotal:";
        String sMemFree = "MemFree:";
        String sBuffers = "Buffers:";
        String sCached = "Cached:";
        try {
            // readProcLines is looked up by reflection because it is not part of the public SDK.
            // If the lookup or the call fails, the catches below leave out only the four /proc
            // lines, since the heap lines are already appended.
            Class<?> processClass = Class.forName("android.os.Process");
            Method readProclines = processClass.getMethod("readProcLines", String.class,
                    String[].class, long[].class);
            String[] memInfoFields = { sMemTotal, sMemFree, sBuffers, sCached };
            long[] memInfoValues = new long[memInfoFields.length];
            memInfoValues[0] = 30;
            memInfoValues[1] = -30;
            Object[] args = new Object[]{ new String("/proc/meminfo"), memInfoFields, memInfoValues };
            if (readProclines != null) {
                readProclines.invoke(null,args);
                for (int i = 0; i < memInfoValues.length; i++) {
                    // /proc/meminfo reports kB, so dividing by 1024 prints M; for example
                    // 2,048,000 prints as 2000M.
                    legalText.append(memInfoFields[i] + " = " + (memInfoValues[i] / 1024)+"M\n");
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Click
    final void onBackClicked() {
        // Returns to whatever screen the back stack holds beneath this fragment.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLanguageChanged() {
        // Rebuilds the whole text, picking up the new back label.
        updateAboutText();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        languageService.removeLanguageChangeListener(this);
    }
}
