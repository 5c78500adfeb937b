/*
 * Starts a VendorServer on temporary web and data folders and points ServerSettings at its http
 * and https URLs through system properties, so the app's Retrofit API and SIP lookup reach it
 * whatever base URL they are built with. Each test gets a fresh server. tearDown clears those
 * properties and any trust store settings a test set, then closes the server. The tests cover a
 * shared file surviving a server restart, the version list and firmware served from the web root,
 * and a PIN turned into SIP account XML.
 */
package com.galnorex.ble.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisarix.v700.dxml;
import com.galnorex.mesh.bean.qrserver.QrUploadResponseBean;
import com.galnorex.mesh.bean.respose.VersionListItem;
import com.galnorex.mesh.net.RxJavaRequestApi;
import com.brisarix.urmet.GetSipUser;
import com.galnorex.mesh.net.ServerSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The app's server calls reach the replacement server through ServerSettings. */
public class VendorServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File webRoot;
    private File dataDir;
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        webRoot = folder.newFolder("web");
        dataDir = folder.newFolder("data");
        startServer();
    }

    /**
     * Also called in the middle of a test to restart the server, so the properties are rewritten
     * with the new server's URLs.
     */
    private void startServer() throws Exception {
        server = VendorServer.start(webRoot, dataDir);
        System.setProperty(ServerSettings.PROPERTY + "http", server.httpUrl());
        System.setProperty(ServerSettings.PROPERTY + "https", server.httpsUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerSettings.PROPERTY + "http");
        System.clearProperty(ServerSettings.PROPERTY + "https");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        server.close();
    }

    /**
     * Builds the API as the app does, passing the base URL through ServerSettings.url so requests
     * go to the server named in the properties rather than the host written in the test.
     */
    private static RxJavaRequestApi api(String baseUrl) {
        return new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(ServerSettings.url(baseUrl))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RxJavaRequestApi.class);
    }

    @Test
    public void sharedConfigFileIsDownloadedByTheScanningSideInAnotherRun() throws Exception {
        String config = "{\"place\":\"Home\",\"devices\":[1,2,3]}";
        MultipartBody.Part body = MultipartBody.Part.createFormData("file_name", "Home.txt",
                RequestBody.create(MediaType.parse("multipart/form-data"), config.getBytes(StandardCharsets.UTF_8)));

        QrUploadResponseBean uploaded = api("http://203.0.113.10:8102/")
                .qrUpload("100", "36", "m", body).blockingFirst();
        assertEquals(10000, uploaded.getCode());

        // Restarting on the same data folder shows the upload was written to disk, not kept only
        // in memory.
        server.close();
        startServer();

        String downloaded = api("http://203.0.113.10:8102/")
                .qrDownload(uploaded.getData().getFile_name(), "100").blockingFirst().string();
        assertEquals(config, downloaded);
    }

    @Test
    public void versionListAndFirmwareComeFromTheWebRoot() throws Exception {
        File firmware = new File(webRoot, "app/firmware");
        assertTrue(firmware.mkdirs());
        // The version list is a static file under the web root; its Download_address is a path
        // relative to the API base, which imgDownload fetches next.
        Files.write(new File(firmware, "VersionList.php").toPath(), ("[{\"Device_model\":\"L1\","
                + "\"Ble_software_version\":\"2.1\",\"Download_address\":\"app/firmware/L1-2.1.bin\"}]")
                .getBytes(StandardCharsets.UTF_8));
        byte[] image = {1, 2, 3, 4, 5};
        Files.write(new File(firmware, "L1-2.1.bin").toPath(), image);

        RxJavaRequestApi api = api("http://lighting.example/");
        List<VersionListItem> list = api.getVersionList().blockingFirst();
        assertEquals("2.1", list.get(0).Ble_software_version);
        byte[] downloaded = api.imgDownload(list.get(0).Download_address).blockingFirst().bytes();
        // The bytes are compared as ISO-8859-1 strings, which map each byte to one char, so
        // assertEquals compares the arrays by content.
        assertEquals(new String(image, StandardCharsets.ISO_8859_1), new String(downloaded, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void pinYieldsSipAccountInTheIntercomXml() throws Exception {
        // the device trusts the replacement's certificate as it would a provisioning server's
        System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", VendorServer.TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        String xml = new GetSipUser().PostRequest("482913");

        dxml document = new dxml();
        // parse returns its success as a boolean, which must be true before any path is read.
        assertTrue(document.parse(xml));
        assertEquals("482913", document.getText("/response/app/user"));
        // The node must be the loopback address, and the password only needs twelve characters,
        // whatever they are.
        assertEquals("127.0.0.1", document.getText("/response/app/node"));
        assertEquals(12, document.getText("/response/app/passwd").length());
        assertEquals("5060", document.getText("/response/sip/server_port"));
    }
}
