/*
 * End-to-end tests of the FaceRecognition method against the local API server: the photo upload,
 * then the check, whose api_sign the server verifies. Each outcome reaches the page as the detail
 * of one shutterCamera event.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
    private final ExampleHost host = new ExampleHost();
    private ApiServer server;

    /**
     * Only tests that start a server stop one; the connection test has none.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sets userKey and lid, resumes the component and calls FaceRecognition, which waits up to 10
     * s for an event; returns every shutterCamera detail.
     */
    private List<Object> faceRecognition(String key) throws Exception {
        host.create(true);
        host.setAttribute("userKey", key);
        host.setAttribute("lid", "7");
        host.component.onActivityResume();
        host.call("FaceRecognition");
        return host.details();
    }

    @Test
    public void photoIsUploadedUnsignedThenCheckedAndPageGetsServerMessage() throws Exception {
        server = ExampleHost.serve("YOUR_SIGN_KEY");
        List<Object> details = faceRecognition("K1");
        // The server numbers uploads from 1 and stores the name as pid plus underscore, for
        // example "1_" followed by the photo's own name.
        ApiServer.Upload upload = server.uploads.get("1");
        assertEquals(List.of("photo " + upload.fileName + " checked"), details);
        assertEquals("K1", upload.key);
        assertEquals("7", upload.lid);
        // substring(2) drops that "1_" to find the saved photo in the first external media
        // directory.
        File photo = new File(host.activity.getExternalMediaDirs()[0], "uniplugin_component/" + upload.fileName.substring(2));
        // The photo name is four digits, then five two-digit and one three-digit group, each after
        // a dash, then .jpg.
        assertTrue(photo.getName(), photo.getName().matches("\\d{4}(-\\d\\d){5}-\\d{3}\\.jpg") && photo.isFile());
        assertEquals(photo.length(), upload.data.length);
        Map<String, String> uploadRequest = server.requests.get(0);
        // The upload carries exactly these four parameters, so no common parameters or api_sign
        // were added to it; the second request is the check, naming pid 1.
        assertEquals(Set.of("act", "op", "key", "lid"), uploadRequest.keySet());
        assertEquals("1", server.requests.get(1).get("pid"));
    }

    @Test
    public void uploadRefusedByServerReachesPageAsItsMessage() throws Exception {
        server = ExampleHost.serve("YOUR_SIGN_KEY");
        // An empty key makes the server refuse the upload, and it stores nothing.
        assertEquals(List.of("key is missing"), faceRecognition(""));
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void checkRefusedByServerReachesPageAsItsMessage() throws Exception {
        // A server using another sign key computes a different sign and rejects the check.
        server = ExampleHost.serve("ANOTHER_SIGN_KEY");
        assertEquals(List.of("api_sign is wrong"), faceRecognition("K1"));
    }

    @Test
    public void failedConnectionReachesPageAsItsMessage() throws Exception {
        // No server is started, so the connection fails and the exception message is the only
        // detail.
        List<Object> details = faceRecognition("K1");
        assertEquals(1, details.size());
        assertTrue(String.valueOf(details.get(0)), String.valueOf(details.get(0)).startsWith("Failed to connect to"));
    }
}
