/*
 * Builds a zip with one plain entry and one whose name climbs with ../ into a sibling of the
 * resource folder. It then runs ZipExtractThread on it, targeting LottieResourceManager's resource
 * folder. The listener counts onFinish calls. After joining the thread, the test expects one
 * finish, the plain file extracted, and nothing written into the sibling.
 */
package app.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.config.ZipExtractThread;
import app.support.ZipExtractor;

/**
 * The Lottie resources: a downloaded archive is unpacked into the resource folder on a thread of
 * its own, as AssetZipDownloader does (here the download itself can't succeed: no server).
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class LottieResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anEntryThatClimbsToASiblingFolderIsNotWritten() throws Exception {
        File dir = LottieResourceManager.instance.getResourceDir(app);
        // The sibling has the resource folder's name plus 2 in the same parent, such as x beside
        // x2, so its path still starts with the resource folder's path as a string.
        File sibling = new File(dir.getParentFile(), dir.getName() + "2");
        File zip = new File(dir, "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("gift.json"));
            out.write('g');
            out.closeEntry();
            // This name resolves from the resource folder up one level and then down into the
            // sibling.
            out.putNextEntry(new ZipEntry("../" + sibling.getName() + "/a.json"));
            out.write('a');
            out.closeEntry();
        }
        // A one-element array, because the anonymous listener can only capture effectively final
        // variables but has to change the count.
        final int[] finished = new int[1];
        ZipExtractThread unzip = new ZipExtractThread(zip.getAbsolutePath(),
                LottieResourceManager.instance.getResourceDirPath(app), new ZipExtractor.ExtractListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }

            @Override
            public void onError(Exception e) {
            }
        });
        unzip.start();
        // Waits at most 5 seconds; if the thread is still running then, the checks below read the
        // state as it stands.
        unzip.join(5000);

        assertEquals(1, finished[0]);
        assertTrue(new File(dir, "gift.json").isFile());
        assertFalse(new File(sibling, "a.json").exists());
    }
}
