package com.garrobex.on.appgen.androidtv.template1;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The socket service for companion apps, started by the main screen, all on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

    private static final int PORT = 50001;

    private final List<Socket> clients = new ArrayList<>();
    private ActivityController<MainActivity> main;

    @Rule
    public final TestRule host = TvHost.rule();

    @Before
    public void setUp() {
        TvHost.runSocketService = true;
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
        // The app stops the service when its main screen goes.
        main.pause().stop().destroy();
        TvHost.runServices();
        TvHost.runSocketService = false;
    }

    private Socket connect() throws IOException {
        Socket[] socket = new Socket[1];
        TvHost.await("the service's port", () -> {
            try {
                socket[0] = new Socket("127.0.0.1", PORT);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        socket[0].setSoTimeout(10_000);
        clients.add(socket[0]);
        return socket[0];
    }

    private static void send(Socket socket, String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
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
    public void clientMessageIsBroadcastAsSocketReadDone() throws Exception {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("socket_send_message"));
            }
        }, new IntentFilter("SOCKET_READ_DONE"));

        send(connect(), "{\"command\":\"play\",\"o2Id\":\"v-ocean\"}");
        TvHost.await("the broadcast", () -> !received.isEmpty());
        assertEquals("play", new JSONObject(received.get(0)).getString("command"));
    }

    @Test
    public void clientsGetTheVideoThatPlaysAndAClosedClientIsNoCrash() throws Exception {
        Socket early = connect();
        Socket first = connect();
        AolOnVideo video = PlaybackTest.video("v-ocean", "Ocean Waves");
        video.thumbnail = "http://127.0.0.1/thumb.png";
        video.shareUrl = "http://127.0.0.1/share/v-ocean";
        Intent intent = new Intent().putExtra("video", (Parcelable) video)
                .putExtra("playlist", PlaybackTest.playlist(video, PlaybackTest.video("v-city", "City Lights")));
        View player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get().getWindow().getDecorView();
        TvHost.await("the video to start", () -> !MainActivity.sHistoryVideoList.isEmpty());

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
        assertEquals("City Lights", receive(first).getString("description"));
        assertEquals("v-city", receive(second).getString("o2Id"));

        // The service goes on serving after a client left.
        assertEquals("v-city", receive(connect()).getString("o2Id"));
    }
}
