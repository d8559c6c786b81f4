/*
 * Starts the real server once in a daemon thread, then plays terminals over loopback UDP: "1,code"
 * beats, "2,code,data" caches data for code, and replies to delivered data go to port 1995. Each
 * test builds its own code from nanoTime so tests share no cache or database rows.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cache.Cache;
import dao.ServerDaoTest;

/**
 * 以UDP终端身份测试server_2启动的服务器
 */
public class ServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		Thread server=new Thread(() -> {
			try {
				server_2.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		// Gives main time to bind the port before any test sends.
		Thread.sleep(500);
	}

	private static void send(DatagramSocket terminal,String data,int port) throws Exception {
		byte[] datas=data.getBytes();
		Thread.sleep(300);	//服务器发送数据后才打开1995端口
		terminal.send(new DatagramPacket(datas, datas.length, InetAddress.getLoopbackAddress(), port));
		// Lets the server handle the datagram before the caller checks results.
		Thread.sleep(300);
	}

	private static String receive(DatagramSocket terminal) throws Exception {
		DatagramPacket packet=new DatagramPacket(new byte[1024], 1024);
		terminal.receive(packet);
		// Only the received length is used, dropping the buffer's unused tail.
		return new String(packet.getData(), 0, packet.getLength());
	}

	private static DatagramSocket terminal() throws Exception {
		DatagramSocket terminal=new DatagramSocket();
		// Makes receive throw after 15 seconds instead of blocking forever.
		terminal.setSoTimeout(15000);
		return terminal;
	}

	@Test
	public void heartbeatWithNothingCachedAnswersNoDataAndIsRecorded() throws Exception {
		String code="H"+System.nanoTime()%100000000;
		DatagramSocket terminal=terminal();
		send(terminal, "1,"+code, server_2.PORT);
		assertEquals("NoData", receive(terminal));
		// The loopback sender address is recorded as the terminal's ip.
		assertEquals("127.0.0.1", ServerDaoTest.recordedIp(code));
		terminal.close();
	}

	@Test
	public void cachedDataIsDeliveredInOrderAndDroppedWhenAcknowledged() throws Exception {
		String code="T"+System.nanoTime()%100000000;
		DatagramSocket sender=terminal();
		DatagramSocket target=terminal();
		send(sender, "2,"+code+",hello", server_2.PORT);
		// Text after the second comma is kept whole, so big,world arrives intact.
		send(sender, "2,"+code+",big,world", server_2.PORT);
		send(target, "1,"+code, server_2.PORT);
		assertEquals("hello", receive(target));
		// Acknowledging moves the server on to the next cached item.
		send(target, "receiveOK", 1995);
		assertEquals("big,world", receive(target));
		send(target, "receiveOK", 1995);
		// Once every item is acknowledged the code's list is removed, not left empty.
		assertNull(Cache.getList(code));
		sender.close();
		target.close();
	}

	@Test
	public void dataIsSentThreeTimesAndKeptWhenNotAcknowledged() throws Exception {
		String code="K"+System.nanoTime()%100000000;
		DatagramSocket target=terminal();
		send(target, "2,"+code+",keep", server_2.PORT);
		send(target, "1,"+code, server_2.PORT);
		// Each reply other than receiveOK is met by a resend, three sends in all.
		for(int count=0;count<3;count++){
			assertEquals("keep", receive(target));
			send(target, "refused", 1995);
		}
		// Unacknowledged data stays cached for a later beat.
		assertEquals(Arrays.asList("keep"), Cache.getList(code));
		target.close();
	}
}
