/*
 * Holds parallel document-category icon and label arrays matched by index; the outer-network pair
 * has four entries, while the full pair has five and adds the collect icon in fourth place.
 */
package com.synerex.mobile.ui;

import com.synerex.mobile.R;

public class DocumentlistActivity extends WrapActivity {

	//外网
	public Integer[] docIcon_outer = { R.drawable.doc_task_normal,
		R.drawable.doc_person_normal, R.drawable.doc_shared_normal,
		R.drawable.document_cootask };

	public Integer[] docIcon = { R.drawable.doc_task_normal,
		R.drawable.doc_person_normal, R.drawable.doc_shared_normal,R.drawable.doc_collect_normal,
		R.drawable.document_cootask };

	private String[] docInfo_outer = { "任务文件", "个人文库", "共享文件","示例学院" };
	
		private String[] docInfo = { "任务文件", "个人文库", "共享文件", "样板学院", 
				"示例学院" };

}
