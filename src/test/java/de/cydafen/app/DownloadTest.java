/*
 * Runs the app through AppDriver to check the catalogue and content download. It checks that files
 * land in their folders and the models are filled, that failing or cut-off downloads end the run
 * without blocking it, and that a cached catalogue stands in when the server fails. It also checks
 * that a newer timestamp causes a new download and that unzip refuses an entry that leaves its
 * folder. setUp resets the shared AppModel through a new AppDriver, and tearDown stops its
 * activity.
 */
package de.cydafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import de.cydafen.app.model.AppModel;
import de.cydafen.app.model.DeeplinkModel;
import de.cydafen.app.model.Download;
import de.cydafen.app.model.DownloadState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The catalogue and content download of the main screen and its rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The model is a singleton shared across tests, so its state carries over from one test to the
     * next unless the driver resets it.
     */
    private final AppModel model = AppModel.instance;
    private AppDriver app;
    private File ext;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void downloadsCatalogueAndContentThenBuildsCars() throws Exception {
        MainActivity main = app.start(null);
        assertTrue(app.downloaded());
        assertTrue(model.getResultCache().contains("\"uid\":\"ext7\""));
        for (String uid : List.of("ext1", "ext2", "ext3", "ext4", "ext6", "ext7")) {
            // Each listed exterior ends up with its image and its zip in exteriors/uid, and its
            // temporary download folder is gone.
            assertTrue(uid, new File(ext, "exteriors/" + uid + "/Car.png").isFile());
            assertTrue(uid, new File(ext, "exteriors/" + uid + "/" + uid + ".zip").isFile());
            assertFalse(uid, new File(ext, "download/exteriors/" + uid).exists());
        }
        for (int i = 1; i <= 4; i++) {
            assertTrue(new File(ext, "interiors/int" + i + "/cubefaces/front.png").isFile());
            // interiors.get(i) holds int i for i from 1 to 4, and its path is the absolute folder
            // with a trailing slash.
            assertEquals(ext + "/interiors/int" + i + "/cubefaces/", model.cars.interiors.get(i).cubesPath);
        }
        assertEquals(1f, Downloader.instance.progress.get(), 0);
        View container = main.findViewById(R.id.rel);
        // A progress of 1.0 shows as 10000 on the bar, and the bar's container is hidden once the
        // download is done.
        assertEquals(10000, ((ProgressBar) container.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, container.getVisibility());

        assertEquals(List.of(1, 2), List.of(model.cars.models.get(0).id, model.cars.models.get(1).id));
        assertEquals("Alto", model.cars.viewModels.get(0).name);
        assertEquals(main.getString(R.string.filter_connect_range), model.cars.viewModels.get(1).name);
        // The AR cars follow the downloaded exteriors in order: 1, 2, 3, 4, 6, 7.
        assertEquals(List.of(1, 2, 3, 4, 6, 7), arCarIds());
        assertTrue(new File(model.arCars.get(0).file).isFile());

        List<DeeplinkModel> links = model.getDeeplinks();
        // Removing one of the two links and storing the list back must leave exactly one.
        links.remove(1);
        model.setDeepLinks(links);
        assertEquals(1, model.getDeeplinks().size());
    }

    @Test
    public void failedDownloadOrUnzipEndsTheRun() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("Car.png"));
            z.write(new byte[1000]);
        }
        // The archive is cut to its first 40 bytes, so unzipping it fails partway.
        Files.write(new File(ext, "cut.zip").toPath(), Arrays.copyOf(zip.toByteArray(), 40));
        List<Download> failing = new ArrayList<>();
        for (String id : List.of("missing", "cut")) { // no such file; a cut-off archive
            Download d = new Download();
            d.downloadId = id;
            d.downloadUrl = "file://" + ext + "/" + id + ".zip";
            d.downloadTo = ext + "/download/" + id;
            d.unzipTo = ext + "/" + id;
            Downloader.instance.add(d);
            failing.add(d);
        }
        app.start(null);
        assertTrue(app.downloaded());
        // The two failing downloads leave the six catalogue cars intact and stay in INIT.
        assertEquals(6, model.arCars.size());
        for (Download d : failing) {
            assertEquals(DownloadState.INIT, d.state);
        }
    }

    @Test
    public void usesCachedCatalogueWhenServerFails() throws Exception {
        app.start(null);
        String cached = model.getResultCache();
        // Switching the market makes the catalogue request fail; the cleared arCars list must be
        // rebuilt from the cache, which stays unchanged.
        model.setLanguage("fr_FR"); // the server has no French market: 404
        model.arCars.clear();
        model.startDownload.onNext(null);
        assertTrue(AppDriver.waitFor(() -> model.arCars.size() == 6, 20_000));
        assertEquals(cached, model.getResultCache());

        model.setResultCache(null);
        // With neither a server nor a cache, the run must end and clear downloadStarted within 10
        // s.
        model.downloadStarted = true;
        model.startDownload.onNext(null);
        assertTrue(AppDriver.waitFor(() -> !model.downloadStarted, 10_000));
    }

    @Test
    public void newerFileDownloadsAgain() throws Exception {
        app.start(null);
        // The stubs are copied under the app folder so the catalogue can be edited without
        // touching the shared stub data; the finally block points the server back at the
        // originals.
        Path stubs = Path.of("stubs/data"), data = ext.toPath().resolve("stubdata");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, data.resolve(stubs.relativize(f).toString()));
            }
        }
        Path catalogue = data.resolve("catalogue.json");
        // the first two timestamps are ext1's and its interior int1's
        Files.writeString(catalogue, Files.readString(catalogue).replaceFirst("1450000000", "1460000000")
                .replaceFirst("1450000000", "1460000000"));
        File car1 = new File(ext, "exteriors/ext1/Car.png"), car2 = new File(ext, "exteriors/ext2/Car.png");
        File int1 = new File(ext, "interiors/int1/cubefaces/front.png");
        // Both car images are deleted, but only ext1 and int1 get newer timestamps.
        assertTrue(car1.delete() && car2.delete() && int1.delete());
        try {
            StubServer.start(data);
            model.startDownload.onNext(null);
            assertTrue(AppDriver.waitFor(() -> car1.isFile() && int1.isFile(), 20_000));
        } finally {
            StubServer.start(Path.of("stubs/data"));
        }
        Download d = model.downloads.stream().filter(x -> x.downloadId.equals("ext1")).findFirst().get();
        assertTrue(AppDriver.waitFor(() -> d.state == DownloadState.UNZIPPED, 10_000));
        assertEquals(1460000000L, d.updatedAt);
        // ext2 keeps its old timestamp, so its deleted image is not fetched again.
        assertFalse(car2.exists());
    }

    @Test
    public void unzipRefusesEntryOutsideItsFolder() throws Exception {
        File zip = new File(ext, "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("cubefaces/front.png"));
            z.write(1);
            // The second entry climbs out of unzipTo, so the task must report the download through
            // error rather than decoded, and must write nothing outside that folder.
            z.putNextEntry(new ZipEntry("../escaped.txt"));
            z.write(1);
        }
        Download d = new Download();
        d.downloadTo = zip.getPath();
        d.unzipTo = ext + "/interiors/evil";
        UnzipDownloadTask task = new UnzipDownloadTask(d);
        List<Download> failed = new ArrayList<>(), done = new ArrayList<>();
        task.error.subscribe(failed::add);
        task.decoded.subscribe(done::add);
        task.start();
        assertTrue(AppDriver.waitFor(() -> failed.size() + done.size() > 0, 10_000));
        assertSame(d, failed.get(0));
        assertTrue(done.isEmpty());
        assertFalse(new File(ext, "interiors/escaped.txt").exists());
    }

    /**
     * Collects the globalId of each AR car in list order.
     */
    private List<Integer> arCarIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < model.arCars.size(); i++) {
            ids.add(model.arCars.get(i).globalId);
        }
        return ids;
    }
}
