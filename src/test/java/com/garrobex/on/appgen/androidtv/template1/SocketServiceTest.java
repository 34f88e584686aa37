package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.on.appgen.androidtv.template1.api.SocketService;
import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;
import com.garrobex.on.appgen.androidtv.template1.ui.MainActivity;
import com.garrobex.on.appgen.androidtv.template1.ui.VideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The socket service for companion apps, started by the main screen, all on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    /**
     * The fixed port the service listens on; aTakenPortEndsTheServerThread binds it first so that
     * the service cannot.
     */
    private static final int PORT = 50001;

    /**
     * Every socket that connect opened, closed in tearDown even when a test fails before closing
     * its own.
     */
    private final List<Socket> clients = new ArrayList<>();
    private ActivityController<MainActivity> main;

    @Rule
    public final TestRule host = TvHost.rule();

    @Before
    public void setUp() {
        // Must be set before the activity is built: when runServices later finds the start request
        // with the flag false, it drops the request and the service never runs.
        TvHost.runSocketService = true;
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
        // The app stops the service when its main screen goes.
        if (!main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        // Handles the stop request that the destroyed screen left, destroying the running service;
        // only then is the flag cleared for the tests that leave the service off.
        TvHost.runServices();
        TvHost.runSocketService = false;
    }

    private Socket connect() throws IOException {
        Socket[] socket = new Socket[1];
        // A refused connection counts as not yet; each round of await also calls runServices, so
        // the first round creates the service, and after 15 seconds of refusals the test fails.
        TvHost.await("the service's port", () -> {
            try {
                socket[0] = new Socket("127.0.0.1", PORT);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // A reply that never comes makes receive throw after 10 seconds instead of blocking the
        // test forever.
        socket[0].setSoTimeout(10_000);
        clients.add(socket[0]);
        return socket[0];
    }

    private static void send(Socket socket, String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        // The prefix counts bytes, not characters: "{}" goes out as 02 00 00 00 and then two
        // bytes.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array());
        out.write(payload);
        out.flush();
    }

    private static JSONObject receive(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] length = new byte[4];
        in.readFully(length);
        byte[] payload = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        in.readFully(payload);
        return new JSONObject(new String(payload, StandardCharsets.UTF_8));
    }

    @Test
    public void clientMessageIsBroadcastCommandsGoBackAndClientsAreClosed() throws Exception {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("socket_send_message"));
            }
        }, new IntentFilter("SOCKET_READ_DONE"));

        // other connects first, so the second connection, client, is the latest one.
        Socket other = connect();
        Socket client = connect();
        send(client, "{\"command\":\"play\",\"o2Id\":\"v-ocean\"}");
        TvHost.await("the broadcast", () -> !received.isEmpty());
        assertEquals("play", new JSONObject(received.get(0)).getString("command"));

        // Commands go to the client that connected last.
        TvHost.service(SocketService.class).sendMessage("pause");
        assertEquals("pause", receive(client).getString("command"));

        // A client that leaves is closed, and so are the others when the service ends.
        client.shutdownOutput();
        assertEquals(-1, client.getInputStream().read());
        main.pause().stop().destroy();
        TvHost.runServices();
        // The test never shut other down, so its -1 comes from the service closing it while it is
        // destroyed.
        assertEquals(-1, other.getInputStream().read());
    }

    @Test
    public void aTakenPortEndsTheServerThread() throws Exception {
        Field serverThread = SocketService.class.getDeclaredField("socketServerThread");
        serverThread.setAccessible(true);
        // The port is taken before any runServices call, so the service is created, inside await,
        // only when no free port is left for it.
        try (ServerSocket taken = new ServerSocket(PORT)) {
            Thread[] thread = new Thread[1];
            TvHost.await("the server thread", () -> {
                try {
                    SocketService service = TvHost.service(SocketService.class);
                    thread[0] = service == null ? null : (Thread) serverThread.get(service);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                return thread[0] != null;
            });
            thread[0].join(5_000);
            assertFalse("spins without a server socket", thread[0].isAlive());
        }
    }

    @Test
    public void clientsGetTheVideoThatPlaysAndAClosedClientIsNoCrash() throws Exception {
        // early is closed later, so the next video's info is written to a client that has already
        // gone.
        Socket early = connect();
        Socket first = connect();
        AolOnVideo video = PlaybackTest.video("v-ocean", "Ocean Waves");
        video.thumbnail = "http://127.0.0.1/thumb.png";
        video.shareUrl = "http://127.0.0.1/share/v-ocean";
        Intent intent = new Intent().putExtra("video", (Parcelable) video)
                .putExtra("playlist", PlaybackTest.playlist(video, PlaybackTest.video("v-city", "City Lights")));
        View player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get().getWindow().getDecorView();
        // A history entry marks the first video as started; only then is the info read.
        TvHost.await("the video to start", () -> !MainActivity.sHistoryVideoList.isEmpty());

        // first is not the latest client, so video info reaches more than the last one to connect,
        // unlike the commands in the first test.
        JSONObject info = receive(first);
        assertEquals("info", info.getString("operation"));
        assertEquals("Ocean Waves", info.getString("description"));
        assertEquals("http://127.0.0.1/thumb.png", info.getString("thumbnailURL"));
        assertEquals("http://127.0.0.1/share/v-ocean", info.getString("shareUrl"));
        assertEquals("v-ocean", info.getString("o2Id"));
        // A client that comes later gets the video at once.
        Socket second = connect();
        assertEquals("v-ocean", receive(second).getString("o2Id"));

        early.close();
        Views.withText(player, "Next").performClick();
        TvHost.await("the next video", () -> MainActivity.sHistoryVideoList.size() == 2);
        // Both remaining clients still get the second video, so the closed early socket did not
        // stop the sends.
        assertEquals("City Lights", receive(first).getString("description"));
        assertEquals("v-city", receive(second).getString("o2Id"));

        // The service goes on serving after a client left.
        assertEquals("v-city", receive(connect()).getString("o2Id"));
    }
}
