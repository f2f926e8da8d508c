/*
 * Checks that UserLogDao round-trips operation logs through SQLite: it clears the table, saves two
 * entries, reads them back in the order they were saved, deletes one by id and then clears
 * everything.
 */
package com.synerex.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synerex.mobile.AppTest;
import com.synerex.mobile.entity.UserLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The operation log kept in SQLite: saved, read back, deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserLogDaoTest extends AppTest {

	@Test
	public void savesReadsAndDeletesLogs() {
		UserLogDao dao = new UserLogDao(RuntimeEnvironment.getApplication());
		// Clearing first keeps the size checks independent of rows left by earlier runs in the
		// same database.
		dao.deleteUserLog();
		dao.saveUserLog(new UserLog("100001", "登录账号输入", "", null, "2015-03-02 10:00:00", "2015-03-02 10:00:05", "1", "", "a", "4"));
		dao.saveUserLog(new UserLog("100005", "登录按钮", "u1", "张三", "2015-03-02 10:01:00", "2015-03-02 10:01:00", "1", null, null, "4"));
		List<UserLog> logs = dao.getUserLogList();
		assertEquals(2, logs.size());
		UserLog first = logs.get(0);
		assertEquals("100001", first.getCode());
		assertEquals("登录账号输入", first.getCodeName());
		// The first entry was saved with an empty user id and a null username, yet both are
		// expected back as "0". Its empty remark is expected back as null.
		assertEquals("0", first.getUserId());
		assertEquals("0", first.getUsername());
		assertNull(first.getRemark());
		assertEquals("a", first.getContent());
		assertEquals("2015-03-02 10:00:05", first.getEndDate());
		assertEquals("张三", logs.get(1).getUsername());
		// The id comes from the row that was read back. Deleting by it leaves only the second
		// entry, which still has user id "u1".
		dao.deleteUserLogById(first.getId());
		logs = dao.getUserLogList();
		assertEquals(1, logs.size());
		assertEquals("u1", logs.get(0).getUserId());
		dao.deleteUserLog();
		assertTrue(dao.getUserLogList().isEmpty());
	}
}
