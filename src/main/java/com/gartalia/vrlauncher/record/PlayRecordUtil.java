/*
 * Static helpers over the play-record table, reached through DataBaseManager's DAO. Reads, deletes
 * and single-record saves go straight to that DAO, while per-user lookups tie records to the
 * current UserManager user id.
 */
package com.gartalia.vrlauncher.record;

import com.gartalia.user.member.task.UserManager;
import com.gartalia.vrlauncher.datadao.DataBaseManager;
import com.gartalia.vrlauncher.datadao.PlayRecord;
import com.gartalia.vrlauncher.datadao.PlayRecordDao;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordUtil
{

	public static List<PlayRecord> getUserRecords()
	{
		// Loads every row and filters in memory, so the cost grows with the whole table, not just
		// one user's records.
		List<PlayRecord> playRecords = DataBaseManager.getInstance()
				.getPlayRecordDao().loadAll();
		// Converts the id to a string for comparison, e.g. user 42 gives "42"; records whose uid
		// is null never match.
		String uId = "" + UserManager.getInstance().getUserId();
		List<PlayRecord> newRecords = new ArrayList<PlayRecord>();
		for (PlayRecord playRecord : playRecords)
		{
			if(uId.equals(playRecord.getUId()))
				newRecords.add(playRecord);
		}
		return newRecords;
	}

	public static void deleteRecords(List<PlayRecord> playRecords)
	{
		PlayRecordDao dao = DataBaseManager.getInstance().getPlayRecordDao();
		// A null or empty list is skipped; otherwise deleteInTx removes all the given records in
		// one transaction.
		if (playRecords != null && playRecords.size() > 0)
		{
			dao.deleteInTx(playRecords);
		}
	}
	
	public static void saveRecord(PlayRecord playRecord)
	{
		// Overwrites any existing row with the same key instead of failing on a duplicate.
		DataBaseManager.getInstance().getPlayRecordDao().insertOrReplace(playRecord);
	}
	
	// Records are keyed by "<key>_<user id>"
	public static PlayRecord getRecordByKey(String key)
	{
		// For example, key "abc" and user 42 load "abc_42"; the result is null when no row has
		// that key.
		return DataBaseManager.getInstance().getPlayRecordDao().load(key+"_"+UserManager.getInstance().getUserId());
	}
}
