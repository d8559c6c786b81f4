/*
 * Checks against the live database that receiveBeat answers receiveOK and keeps one Heart_Beat row
 * per code whose ip follows the latest beat; recordedIp also serves the server tests.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import util.DBUtils;

/**
 * 心跳数据写入数据库的测试
 */
public class ServerDaoTest {
	/**读取Heart_Beat中终端code的唯一一行的ip
	 * @param code 终端号
	 * @return 该终端记录的ip
	 */
	public static String recordedIp(String code) throws Exception {
		Connection conn=DBUtils.getConnection();
		PreparedStatement ps=conn.prepareStatement("select ip from Heart_Beat where code=?");
		ps.setString(1, code);
		ResultSet rs=ps.executeQuery();
		// Together with the check below, fails unless exactly one row matches.
		assertTrue(rs.next());
		String ip=rs.getString(1);
		assertFalse(rs.next());
		DBUtils.closeAll(conn, ps, rs);
		return ip;
	}

	@Test
	public void heartbeatIsRecordedAndReplaced() throws Exception {
		// A time-based code avoids rows from earlier runs, e.g. nanoTime 123456789012 gives
		// D56789012.
		String code="D"+System.nanoTime()%100000000;
		ServerIdao dao=new ServerDao();
		assertEquals("receiveOK", dao.receiveBeat(null, code, "127.0.0.1"));
		assertEquals("127.0.0.1", recordedIp(code));
		assertEquals("receiveOK", dao.receiveBeat(null, code, "127.0.0.2"));
		assertEquals("127.0.0.2", recordedIp(code));
	}
}
