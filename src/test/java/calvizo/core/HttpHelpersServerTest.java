package calvizo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calvizo.core.cache.FileCache;
import calvizo.core.cache.MemoryCache;
import calvizo.core.task.DownloadFileTask;
import calvizo.core.util.HttpClientUtil;
import calvizo.core.ws.WebApiTask;
import stubs.server.StandInServer;

/** The deprecated HTTP helpers against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelpersServerTest {

    private static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void httpClientUtilServesAMatchingUrlFromItsCacheTheSecondTime() throws Exception {
        StandInServer server = StandInServer.shared();
        String path = "/img/cached-" + System.nanoTime() + ".png";
        String url = server.baseUrl() + path.substring(1);
        HttpClientUtil.addCache(".*/img/cached-.*", new MemoryCache<byte[]>(), 60000);

        byte[] first = HttpClientUtil.getContentAsBytes(url);
        byte[] second = HttpClientUtil.getContentAsBytes(url);

        assertEquals(0x89, first[0] & 0xff); // PNG
        assertArrayEquals(first, second);
        assertEquals(1, server.requests.stream().filter(r -> r.path.equals(path)).count());
    }

    @Test
    public void aPostWithoutParametersIsSent() throws Exception {
        String url = StandInServer.shared().baseUrl() + "uw/clicklog.do";

        String reply = HttpClientUtil.getContentAsString(url, "UTF-8", new HttpClientUtil.OnPostRequestListener());

        assertTrue(reply.contains("Success"));
    }

    @Test
    public void webApiTaskSendsItsParamsAndHandsTheParsedReplyToTheCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Object[] got = new Object[1];
        WebApiTask.<String>getInstance()
                .withContext(app)
                .withParser(new WebApiTask.ParseCallback<String>() {
                    public String parse(String body) {
                        try {
                            return new JSONObject(body).getJSONObject("results").getString("status");
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    public int getErrorCode() {
                        return WebApiTask.ERROR_NOTHING;
                    }
                })
                .withTaskCallback(new WebApiTask.TaskCallback<String>() {
                    public void onSuccess(String status) {
                        got[0] = status;
                    }

                    public void onCancelled() {
                    }

                    public void onError(int errorCode) {
                        got[0] = errorCode;
                    }
                })
                .addParam("appIdText", app.getPackageName())
                .addParam("versionName", "1.0.0")
                .execute(StandInServer.shared().baseUrl() + "sds-api/application/");
        await(() -> got[0] != null);

        assertEquals("OK", got[0]);
    }

    @Test
    public void downloadFileTaskStoresTheFileAndLaterLoadsItFromTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileCache<File> cache = new FileCache<File>(new File(app.getCacheDir(), "downloads"));
        String url = StandInServer.shared().baseUrl() + "img/spot.png";
        final File[] loaded = new File[2];

        new DownloadFileTask(cache, file -> loaded[0] = file).execute(url);
        await(() -> loaded[0] != null);
        new DownloadFileTask(cache, null, null, file -> loaded[1] = file).execute(url);
        await(() -> loaded[1] != null);

        assertEquals(loaded[0], loaded[1]);
        byte[] bytes = Files.readAllBytes(loaded[0].toPath());
        assertNotNull(bytes);
        assertEquals(0x89, bytes[0] & 0xff);
    }

    @Test
    public void downloadFileTaskReportsAFailedDownloadAgainWhenItIsRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileCache<File> cache = new FileCache<File>(new File(app.getCacheDir(), "downloads"));
        String base = StandInServer.shared().baseUrl();
        String[] urls = {base + "img/spot.png", base + "files/missing.png", base + "files/missing.png"};
        final Object[] got = new Object[3];

        for (int i = 0; i < 3; i++) {
            final int n = i;
            new DownloadFileTask(cache, file -> got[n] = file, (uri, e) -> got[n] = e, file -> got[n] = file)
                    .execute(urls[n]);
            await(() -> got[n] != null);
        }

        assertTrue(got[0] instanceof File);
        assertTrue(got[1] instanceof Exception);
        assertTrue(got[2] instanceof Exception);
    }

    @Test
    public void downloadFileTaskAbortStopsADownloadThatIsStillRunning() throws Exception {
        CountDownLatch halfSent = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/movie.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 8192);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            halfSent.countDown();
            try {
                rest.await(20, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[4096]);
            } catch (Exception e) {
                // the client has gone
            }
            exchange.close();
        });
        slow.start();
        try {
            FileCache<File> cache = new FileCache<File>(new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads"));
            String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/movie.mp4";
            DownloadFileTask task = new DownloadFileTask(cache, null);
            task.execute(url);
            assertTrue(halfSent.await(10, TimeUnit.SECONDS));

            task.abortAndCancel(false);
            await(() -> task.getStatus() == AsyncTask.Status.FINISHED);

            assertFalse(cache.getCacheFile(url).exists());
        } finally {
            rest.countDown();
            slow.stop(0);
        }
    }
}
