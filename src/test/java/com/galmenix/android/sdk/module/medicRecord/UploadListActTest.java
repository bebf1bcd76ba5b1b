/*
 * Checks the upload list screen and the shared uploader together under Robolectric. It logs in a
 * fresh user, writes a 64 KiB file into the app cache and opens the screen with that path and an
 * empty one. It then uploads the file through the uploader singleton and checks the progress
 * reports, the row's state label, the bytes the stub backend stored, and that tapping the row
 * opens the photo browser.
 */
package com.galmenix.android.sdk.module.medicRecord;

import static com.galmenix.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.module.uploader.HHUploadListener;
import com.galmenix.android.sdk.module.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.uploader.HHUploader;
import com.selbetor.stub.server.SdkBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadListActTest {

    @Test
    public void uploadsAnImageShowingItsProgressThenDone() throws Exception {
        SdkTestSupport.loginNewUser("郑十一");
        // Every byte is 7, so the server's copy can be compared with this array byte for byte.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.jpg");
        byte[] bytes = new byte[64 * 1024];
        Arrays.fill(bytes, (byte) 7);
        Files.write(image.toPath(), bytes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListAct.class)
                .putExtra("images", new UploadList(Arrays.asList(image.getPath(), "")));
        UploadListAct act = Robolectric.buildActivity(UploadListAct.class, intent).setup().get();
        RecyclerView recycler = act.findViewById(R.id.recycler);
        assertEquals(1, recycler.getAdapter().getItemCount());

        List<Integer> progress = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // The listener is added before upload is called so no callback is missed. Success and
        // failure both write to urls, so the wait below ends either way, and a failure then breaks
        // the later assertions.
        HHUploader.getUploader().addListener(new HHUploadListener() {
            @Override
            public void onSuccess(HHUploadResponse response) {
                urls.add(response.url);
            }

            @Override
            public void onFail(String msg, String filePath) {
                urls.add("failed " + msg);
            }

            @Override
            public void onProgress(int p, String filePath) {
                progress.add(p);
            }
        });
        HHUploader.getUploader().upload(image.getPath());
        waitFor(() -> !urls.isEmpty());
        // The recycler is measured and laid out by hand at an exact 1080x1920 so that
        // getChildAt(0) has a row to read.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        assertEquals("已上传", ((TextView) recycler.getChildAt(0).findViewById(R.id.hh_upload_state)).getText().toString());
        // There must be at least two progress reports, and the last one is 100.
        assertTrue(progress.size() > 1);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // The stored name is the text after the last '/', so a URL ending "/abc.jpg" gives
        // "abc.jpg", the key the backend keeps the bytes under.
        String name = urls.get(0).substring(urls.get(0).lastIndexOf('/') + 1);
        assertArrayEquals(bytes, SdkBackend.file(name));

        recycler.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent from the queue it reads, so it reads the start
        // that the click caused.
        assertEquals(PhotoBrowserAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
