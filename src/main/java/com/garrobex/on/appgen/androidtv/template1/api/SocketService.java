/*
 * Advertises the device on the local Wi-Fi network through JmDNS and exchanges length-prefixed
 * JSON messages with clients over TCP. onCreate starts InitJmdnsTask, which holds a multicast lock
 * and registers the service record; its onPostExecute then starts SocketServerThread. That thread
 * accepts each client, adds it to socketList, sends it the current video and starts a
 * ClientSocketThread. Each ClientSocketThread reads frames and republishes them as local
 * "SOCKET_READ_DONE" intents. Every frame, in either direction, is a 4-byte little-endian byte
 * count followed by the JSON bytes.
 */
package com.garrobex.on.appgen.androidtv.template1.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.garrobex.on.appgen.androidtv.template1.model.AolOnVideo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {
	
	private final String TYPE_ANDROID = "_videoAndroidMaster._tcp.local.";
	private final String TYPE_IOS = "_videoiosMaster._tcp.local.";
	private final String SERVICE_NAME = "androidTV_templated_client";
	private final String SERVICE_TEXT = "Hellow World!";
	
	private String mHost;
	private int mPort;
	/**
	 * onBind returns this binder, so a bound component can call getService and use the public send
	 * and broadcast methods directly.
	 */
	private IBinder mBinder = new MyBinder();
	
	ClientSocketThread clientSocketThread;
	SocketServerThread socketServerThread;
	ServerSocket serverSocket;
	Socket clientSocket;
	private List<Socket> socketList;
	WifiManager.MulticastLock lock;
	JmDNS jmdns = null;
	ServiceInfo serviceInfo;
	ServiceListener serviceListener;
	/**
	 * Read both for the listening ServerSocket and for the advertised mDNS record, so the
	 * advertised port and the real port come from one value.
	 */
	private int servicePort = 50001;
	private AolOnVideo mVideo;
	
	public class MyBinder extends Binder {
        public SocketService getService(){
            return SocketService.this;
        }
    }
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("AOLON_LOG", "listeningService started");
		new InitJmdnsTask().execute();
	}
	
	/**
	 * Only clients accepted after this call receive the stored video automatically; clients
	 * already connected need broadCastMessage.
	 */
	public void setVideo(AolOnVideo video){
		mVideo = video;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		// The mDNS record is withdrawn first, so new clients stop finding the service while
		// sockets are being closed.
		doUnbindService();
		if(socketServerThread != null){
			socketServerThread.interrupt();
			socketServerThread = null;
		}
		// Closing the server socket makes a blocked accept fail with an exception, and with
		// serverSocket set to null the accept loop then exits; the interrupt alone does not
		// unblock accept.
		if(serverSocket != null)
		{
			try {
				serverSocket.close();
				serverSocket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (socketList != null) {
			for (Socket socket : socketList) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Releases the multicast lock taken in InitJmdnsTask; the isHeld check covers the case
		// where the task never acquired it.
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
		stopSelf();
    }
	
	
	private void doUnbindService(){
		if ( jmdns != null ) {
			if ( serviceInfo != null )
            {
				Log.i("AOLON_LOG", "unregister service");
                jmdns.unregisterService(serviceInfo);
            }
			
			if ( serviceListener != null )
            {
				Log.i("AOLON_LOG", "unregister listener");
                jmdns.removeServiceListener(TYPE_ANDROID, serviceListener );
            }
			jmdns.unregisterAllServices();
			try {
				jmdns.close();
				jmdns = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(clientSocket != null)
		{
			try {
				clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("AOLON_LOG", "listeningService binded");
		return mBinder;
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.i("AOLON_LOG", "listeningService rebinded");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("AOLON_LOG", "listeningService unbinded");
		// Returning true asks Android to call onRebind, not onBind, when a client binds again
		// after all clients have unbound.
		return true;
	}
	
	// 4-byte little-endian length prefix for a message
	private byte[] getBytesLength(String msg){
        // Counts encoded bytes, not characters, because the reader sizes its buffer in bytes. For
        // example, {"command":"play"} is 18 bytes, giving the prefix 0x12 0x00 0x00 0x00.
        int value = msg.getBytes().length;
        byte[] ba = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        return ba;
    }
	
	/**
	 * Sends {"command": operation} only to clientSocket, the client accepted last; if no client
	 * has connected yet, nothing is sent.
	 */
	public void sendMessage(String operation){
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", operation);
			
			String sendMessage = jsonObject.toString();
			if (clientSocket != null) {
				try {
					
					OutputStream ostream = clientSocket.getOutputStream();
					ostream.write(getBytesLength(sendMessage));
					ostream.write(sendMessage.getBytes());
					ostream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private InetAddress getDeviceIpAddress(WifiManager wifi) {
		InetAddress result = null;
		try {
			// fallback address
			result = InetAddress.getByName("10.0.0.2");
 
			// figure out our wifi address, otherwise bail
			WifiInfo wifiinfo = wifi.getConnectionInfo();
			int intaddr = wifiinfo.getIpAddress();
			// The int from WifiInfo holds the first octet in its lowest byte, so the bytes are
			// taken from low to high. For example, 0x0501A8C0 becomes 192.168.1.5.
			byte[] byteaddr = new byte[] {(byte) (intaddr & 0xff),
					(byte) (intaddr >> 8 & 0xff),
					(byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };
			
			result = InetAddress.getByAddress(byteaddr);
		} catch (UnknownHostException ex) {
			Log.i("AOLON_LOG", String.format("getDeviceIpAddress Error: %s", ex.getMessage()));
		}
 
		return result;
	}
	
	/**
	 * Sends the video's title, thumbnail, share URL and id as one "info" frame to a single socket;
	 * with a null video no frame is sent.
	 */
	public void sendMessage(Socket socket, AolOnVideo video){
		if (video == null){
			return;
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("operation", "info");
			jsonObject.put("description",video.title);
			jsonObject.put("thumbnailURL", video.thumbnail);
			jsonObject.put("shareUrl", video.shareUrl);
			jsonObject.put("o2Id", video.id);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			OutputStream ostream = socket.getOutputStream();
			String sendMessage = jsonObject.toString();
			
			ostream.write(getBytesLength(sendMessage));
			ostream.write(sendMessage.getBytes());
			ostream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void broadCastMessage(AolOnVideo video){
		// socketList is created only on the first accept, so before any client connects this
		// returns without starting a task.
		if ( socketList == null || video == null){
			return;
		}
		
		// The writes run on an AsyncTask, so the caller's thread does not block on socket output.
		BroadCastTask task = new BroadCastTask();
		task.execute(video);
	}
	
	private class SocketServerThread extends Thread {

		private final int SocketServerPORT = SocketService.this.servicePort;
		int count;
		Socket sock = null;
		@Override
		public void run() {
			
			try {
				serverSocket = new ServerSocket(
						SocketServerPORT);
				serverSocket.setReuseAddress(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Without a server socket there is nothing to accept, so the thread ends.
			while (!isInterrupted() && serverSocket != null) {
				try {
					
					if(serverSocket != null) {
						// Blocks until a client connects; while it blocks, the loop's interrupt
						// check does not run.
						sock = serverSocket.accept();
						if ( socketList == null)
						{
							// Written by this thread and read by broadcast tasks and client threads.
							socketList = new CopyOnWriteArrayList<Socket>();
						}
						socketList.add(sock);
						// Commands from sendMessage(String) go to the client that connected last.
						clientSocket = sock;
						
						sendMessage(sock, mVideo);
						
						// One reader thread per client, so a client that sends nothing does not
						// stop the server from accepting others.
						new ClientSocketThread(sock).start();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	class BroadCastTask extends AsyncTask<AolOnVideo, Void, Void> {
		
		@Override
		protected Void doInBackground(AolOnVideo... params) {
			
			
			// Iterating a CopyOnWriteArrayList walks a snapshot, so clients added or removed by
			// other threads during the loop cause no ConcurrentModificationException. A write
			// failure on one socket is logged and the loop goes on to the next.
			for (Socket socket : socketList)
			{
				Log.i("AOLON_LOG", "broadcast:" + socket.toString());
				try {
					
					
					OutputStream ostream = socket.getOutputStream();
					
					JSONObject jsonObject = new JSONObject();
					Log.i("AOLON_LOG", "send to:" + socket.toString());
					try {
						jsonObject.put("operation", "info");
						jsonObject.put("description", params[0].title);
						jsonObject.put("thumbnailURL", params[0].thumbnail);
						jsonObject.put("shareUrl", params[0].shareUrl);
						jsonObject.put("o2Id", params[0].id);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String sendMessage = jsonObject.toString();
					
					ostream.write(getBytesLength(sendMessage));
					ostream.write(sendMessage.getBytes());
					ostream.flush();
					Log.i("AOLON_LOG", "send data:" + sendMessage);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
	}
	
	private class ClientSocketThread extends Thread{
		
		final Socket mSocket;
		final OutputStream mOutputStream;
		InputStream istream;
		
		public ClientSocketThread(Socket socket) throws IOException{
			Log.i("AOLON_LOG", "new client socket received: " + socket.toString());
			mSocket = socket;
			istream = mSocket.getInputStream();
			mOutputStream = mSocket.getOutputStream();
		}
		
		// reads up to length bytes, growing the buffer only as data arrives
		private byte[] readPayload(int length) throws IOException {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// The chunk is capped at 8192 bytes, so a large declared length is not allocated up
			// front. For a length of 20000, each read takes at most 8192 bytes until 20000 arrive
			// or the stream ends. The result can be shorter than length if the stream ends early,
			// and is null when nothing was read.
			byte[] chunk = new byte[Math.min(length, 8192)];
			int remaining = length;
			while (remaining > 0) {
				int n = istream.read(chunk, 0, Math.min(remaining, chunk.length));
				if (n == -1) {
					break;
				}
				buffer.write(chunk, 0, n);
				remaining -= n;
			}
			return buffer.size() > 0 ? buffer.toByteArray() : null;
		}
		
		@Override
		public void run() {
			super.run();
			
			while(!Thread.currentThread().isInterrupted())
			{
				try {
					
					int dataLength = 0;
					
					// The prefix may arrive in pieces, so all four bytes are read before it is used.
					byte[] lengthByte = readPayload(4);
					if(lengthByte != null && lengthByte.length == 4){
					
						dataLength = ByteBuffer.wrap(lengthByte)
									.order(ByteOrder.LITTLE_ENDIAN).getInt();
					} else {
						// end of stream: the client closed the connection, or left mid-prefix
						break;
					}

					// A prefix of zero, or a negative value when its top bit is set, skips the
					// payload, and the loop reads the next prefix.
					if (dataLength > 0 ){
						
						byte[] dataByte = readPayload(dataLength);
						
						if( dataByte != null ){
							// Decoded with the platform default charset, which should match the
							// charset the sender used to encode it. If the stream ended mid-body,
							// the shorter payload is still published, and the next prefix read
							// then ends the loop.
							String jsonString = new String(dataByte);
							// process Data
							Intent send = new Intent("SOCKET_READ_DONE");
							send.putExtra("socket_send_message", jsonString);
							LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(SocketService.this.getBaseContext());
							localBroadcast.sendBroadcast(send);
						}
					}
					
				} catch (IOException e) {
					break;
				}
				
			}
			if(mSocket != null)
			{
				Log.i("AOLON_LOG", "client socket closed: " + mSocket.toString());
				// Removing the socket here stops later broadcasts from writing to a closed
				// connection.
				socketList.remove(mSocket);
				try {
					mSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class InitJmdnsTask extends AsyncTask {
		

		@Override
		protected Object doInBackground(Object... params) {

			// Runs off the main thread because creating JmDNS and registering the record do
			// network I/O.
			WifiManager wifiManager = (WifiManager) getApplication()
					.getSystemService(Context.WIFI_SERVICE);
			InetAddress deviceIpAddress = getDeviceIpAddress(wifiManager);
			
			// Android may drop incoming multicast packets on Wi-Fi without this lock, and mDNS
			// relies on multicast. It is acquired once here and released in onDestroy.
			lock = wifiManager.createMulticastLock(SERVICE_NAME);
			lock.setReferenceCounted(true);
			lock.acquire();

			InetAddress addr = null;
			try {
				addr = InetAddress.getLocalHost();
			} catch (UnknownHostException e2) {
				e2.printStackTrace();
			}
			try {
				InetAddress.getByName(addr.getHostName()).toString();
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}

			// Register service
			
			try {
				
				// Binds JmDNS to the Wi-Fi address, so the registered record points clients at an
				// address on that network.
				jmdns = JmDNS.create(deviceIpAddress, SERVICE_NAME);
				
				serviceInfo = ServiceInfo.create(TYPE_ANDROID, SERVICE_NAME, servicePort, SERVICE_TEXT);
				
				jmdns.registerService(serviceInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("AOLON_LOG", "started server:" + SERVICE_NAME);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after doInBackground. The server thread starts even when
			// registration threw, because that exception is caught above.
			socketServerThread = new SocketServerThread();
			socketServerThread.start();
		}

	}
	
}
