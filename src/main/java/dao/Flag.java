/*
 * A plain mutable boolean holder, false until setFlag is called.
 */
package dao;

/**
 * 发送标志：接收线程收到receiveOK后置为true，发送方在等待结束后读取
 */
public class Flag {
	private boolean flag;
	public boolean getFlag(){
		return flag;
	}
	public void setFlag(boolean flag){
		this.flag=flag;
	}
}
