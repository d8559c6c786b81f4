/*
 * Reads connection settings once from the db.properties classpath resource at class load, then
 * opens a new JDBC connection on each getConnection call; callers release it through closeAll.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * 数据库工具类：按db.properties中的配置获取及关闭数据库连接
 */
public class DBUtils {
	private static Properties props=new Properties();
	static{
		try {
			InputStream in=DBUtils.class.getClassLoader().getResourceAsStream("db.properties");
			props.load(in);
			in.close();
		} catch (IOException e) {
			// A failed read leaves the class unusable: later uses throw NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}
	/**获取数据库连接
	 * @return 数据库连接
	 */
	public static Connection getConnection(){
		try {
			return DriverManager.getConnection(props.getProperty("url"),props.getProperty("user"),props.getProperty("password"));
		} catch (SQLException e) {
			// Wrapped so callers need no throws clause for SQLException.
			throw new RuntimeException(e);
		}
	}
	/**关闭结果集、语句及连接，为null的跳过
	 * @param conn 数据库连接
	 * @param st 语句
	 * @param rs 结果集
	 */
	public static void closeAll(Connection conn,Statement st,ResultSet rs){
		try {
			// Closed in reverse order of creation; an SQLException from one close skips the ones
			// after it.
			if(rs!=null){
				rs.close();
			}
			if(st!=null){
				st.close();
			}
			if(conn!=null){
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
