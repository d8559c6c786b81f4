/*
 * Parses one received UDP packet on a pool thread and acts on its leading type number. A heartbeat
 * is stored through ServerDao, and any cached messages are then delivered back to the sender's
 * address and port. A transmit packet is queued in Cache under the terminal code it names. Packet
 * text is comma-separated as type,code for a heartbeat and type,code,data for a transmit.
 */
package server;

import cache.Cache;

import dao.ServerDao;
import dao.ServerIdao;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;

public class ServerThread extends Thread{
	private DatagramSocket socket;	
	private ThreadPoolExecutor excutor;	
	private DatagramPacket packet;
	public final static int length=10;//接收到的数据包含数据的类型的长度
	public final static int len_ip=16;//源地址IP存储的最大长度
	/*数据包含数据的类型常量*/
	public final static int HEART_BEAT=1;		//接收到的数据为心跳数据
	public final static int TRANSMIT_DATA=2;	//接收到的数据为传输数据
	private Thread t=this;
	ServerIdao dao=new ServerDao();
	private static Logger logger=Logger.getLogger(server_2.class);
	public ServerThread(DatagramSocket socket,ThreadPoolExecutor executor,DatagramPacket packet){
		this.socket=socket;
		this.excutor=executor;
		this.packet=packet;
	}
	public void run(){
		// The parsing runs on the executor, so this thread's own run returns right away.
		excutor.execute(new Runnable() {			
			public void run() {
				String s=new String(packet.getData());	//获取包含数据
				System.out.println(s);
				StringTokenizer st=new StringTokenizer(s,",");
				int type=Integer.parseInt(st.nextToken());		//获取数据类型
				InetAddress address=packet.getAddress();		//获取源地址InetAddress
				logger.debug("ip:"+address.toString());
				int port=packet.getPort();						//获取源地址Port号
				logger.debug("port:"+port);
				String code=st.nextToken();			//获取终端号，此终端号为源终端号或者目标终端号
				String result="";
				switch(type){
				case HEART_BEAT:
					result=dao.receiveBeat(socket, code, address.getHostAddress());	//将心跳数据写入数据库
					logger.debug("result:"+result);
					dao.checkCache(socket, code,port,address);	//检查缓存，将缓存中的数据发送至此终端
					break;
				case TRANSMIT_DATA:		//数据为Socket级别传输数据时
					// nextToken("") switches the delimiter set to empty and returns the rest of
					// the text, including the leading comma, which substring(1) drops. For
					// example, "2,T1,a,b" gives data "a,b".
					String data=st.nextToken("").substring(1);		//获取传输数据：终端号后的全部内容，可含逗号
					logger.debug("send:"+data);
					// trim also strips NUL characters, which String.trim treats as whitespace,
					// left in the text because getData returns the whole buffer.
					Cache.addData(code.trim(),data.trim());		//将传输数据缓存起来
					break;
				}
				socket=null;
				t.interrupt();
			}
		});
	}
}
