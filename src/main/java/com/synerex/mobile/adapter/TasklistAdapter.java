/*
 * Shows tasks as list rows grouped by month, each with a role icon, a status badge, creation time,
 * source device, subtask count, reminder and repeat period. The inner Holder inflates the row
 * layout and caches its child views. getView reuses a holder through the row tag and rebinds it
 * from the task at that position. Month headers depend on the order of the list, since each row
 * compares its month with the row just above it. Row clicks go to the OnItemClick callback, which
 * must be set through setOnItemClickListener before any click.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TasklistAdapter extends BaseAdapter {

	private Activity context;
	public List<Task> list;
	private OnItemClick onItemClick;
	private AppContext cta;

	public TasklistAdapter(Activity context) {
		super();
		this.context = context;
		this.list = new ArrayList<Task>();
		// The application context is cast to AppContext, whose shared preferences supply the
		// logged-in user id used in getView.
		cta = (AppContext) this.context.getApplicationContext();
	}

	/**
	 * This constructor also sets cta, which getView needs for the login lookup.
	 */
	public TasklistAdapter(Activity context, List<Task> list) {
		super();
		this.context = context;
		cta = (AppContext) this.context.getApplicationContext();
		// A null list is replaced by an empty one, so getCount and the add methods work at once.
		if (list == null) {
			this.list = new ArrayList<Task>();
		} else {
			this.list = list;
		}
	}

	/**
	 * Stores the caller's list itself, so later add and remove calls change that list.
	 */
	public void setDateList(List<Task> list) {
		this.list = list;
	}

	/**
	 * Also true when the list reference is null, which setDateList can cause.
	 */
	public boolean isEmpty() {
		return (this.list == null || this.list.isEmpty());
	}

	public void addTask(Task task) {
		this.list.add(task);
	}

	/**
	 * index follows List.add rules: it must be from 0 to the current size, or
	 * IndexOutOfBoundsException is thrown.
	 */
	public void addTask(int index, Task task) {
		this.list.add(index, task);
	}

	/**
	 * A null or empty argument adds nothing.
	 */
	public void addTasks(List<Task> tasks) {
		if (tasks != null && !tasks.isEmpty())
			for (Task n : tasks) {
				this.list.add(n);
			}
	}

	/**
	 * Removes only the first task whose id equals Id. Leaving the loop right after the removal
	 * stops the for-each iterator from stepping over the changed list.
	 */
	public void removeTask(String Id) {
		for (Task n : this.list) {
			if (n.getTaskId().equals(Id)) {
				removeTask(n);
				break;
			}
		}
	}

	public void removeTask(Task task) {
		this.list.remove(task);
	}

	/**
	 * Removes by position, not by value; an int argument selects this overload over
	 * removeTask(Task).
	 */
	public void removeTask(int position) {
		this.list.remove(position);
	}

	public void clear() {
		this.list.clear();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Task getItem(int arg0) {
		return this.list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position itself serves as the row id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder viewHolder = null;
		if (convertView == null) {
			viewHolder = new Holder();
			// A new Holder inflates its own row view, and the tag links that view back to the
			// holder for later reuse.
			convertView = viewHolder.view;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
		}
		Task task = list.get(position);// 取出本条数据

		// Characters 5 to 7 are taken as the month, e.g. "2015-03-08 10:20" gives "03"; a
		// shorter (empty) creation time gives no month.
		String createtime = task.getCreateTime().length() >= 7 ? task.getCreateTime().substring(5, 7) : "";
		String catalogDate = createtime;

		// Example: with months 03, 03 and 04, headers show on rows 0 and 2 only, because row 1 has
		// the same month as row 0.
		if (position == 0) {// 如果是第一条，显示分组
			viewHolder.project_taskitem_catalog.setVisibility(View.VISIBLE);
			viewHolder.project_taskitem_catalog.setText(catalogDate + "月");
		} else {
			Task task_last = list.get(position - 1);
			String createtime_last = task_last.getCreateTime().length() >= 7 ? task_last.getCreateTime().substring(5, 7) : "";
			String lastcatalogDate = createtime_last;// 前一条数据的月份
			if (catalogDate.equals(lastcatalogDate)) {
				// 如果是同一月份不显示分组
				viewHolder.project_taskitem_catalog.setVisibility(View.GONE);
			} else {
				viewHolder.project_taskitem_catalog.setVisibility(View.VISIBLE);
				// 如果是不同月份取最新的值
				viewHolder.project_taskitem_catalog.setText(catalogDate + "月");
			}
		}
		// The logged-in user id is read under the LOGIN_USER_ID key on every bind.
		String userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		// If the user is the head, the first icon is used; otherwise the creator gets the second
		// icon, and any other user gets the third.
		if (task.getHeaderId().equals(userid) || task.getCreateId().equals(userid)&&task.getHeaderId().equals(userid)) {
			viewHolder.projecttask_single_image
					.setImageResource(R.drawable.response_task);// 负责人 头像
		} else if (task.getCreateId().equals(userid)) {
			viewHolder.projecttask_single_image
					.setImageResource(R.drawable.faqi_task);// 发起人头像
		} else {
			viewHolder.projecttask_single_image
					.setImageResource(R.drawable.takepart_task);// 参与人头像
		}

		// The state badge is shown only when a status is present; otherwise it is hidden.
		viewHolder.project_task_name.setText(task.getTaskName());
		if (task.getStatus() != null) {
			// The badge color and the remaining-days text both come from Util for this task.
			int bg = Util.getTaskStateImg(context, task);
			String state = Util.getTaskRemainDay(task);
			viewHolder.project_task_state.setVisibility(View.VISIBLE);
			viewHolder.project_task_state.setText(state);
			viewHolder.project_task_state.setBackgroundColor(bg);
			viewHolder.project_task_state.setTextColor(context.getResources()
					.getColor(R.color.white));
		} else {
			viewHolder.project_task_state.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(task.getCreateTime())) {
			if (task.getCreateTime().length() >= 16) {
				viewHolder.project_task_createday_tv.setText(task.getCreateTime()
						.substring(0, 16));
			}
		}

		if (task.getDeviceType().equals("4")) {
			viewHolder.project_task_from_tv.setText("android");
		} else if (task.getDeviceType().equals("5")) {
			viewHolder.project_task_from_tv.setText("web");
		} else if (task.getDeviceType().equals("1")) {
			viewHolder.project_task_from_tv.setText("phone");
		} else if (task.getDeviceType().equals("2")) {
			viewHolder.project_task_from_tv.setText("ipad");
		} else if (task.getDeviceType().equals("3")) {
			viewHolder.project_task_from_tv.setText("ipadmini");
		}

		// getSubtasks must hold a decimal integer, or parseInt throws NumberFormatException. For
		// example, "3" shows the count 3 followed by its unit.
		if (Integer.parseInt(task.getSubtasks()) > 0) {
			viewHolder.project_subtask_total_tv.setVisibility(View.VISIBLE);
			viewHolder.project_subtask_total_tv.setText(task.getSubtasks()
					+ "个");
		} else {
			// The count view is hidden when there are no subtasks.
			viewHolder.project_subtask_total_tv.setVisibility(View.GONE);
		}

		// A reminder time of at least 16 characters is shown cut to 16 characters, and the urgency
		// view is shown with it; anything shorter hides both.
		if (!TextUtils.isEmpty(task.getRemindTime()) && task.getRemindTime().length() >= 16) {
			viewHolder.project_task_tixing.setVisibility(View.VISIBLE);
			viewHolder.project_task_tixing.setText(task.getRemindTime()
					.substring(0, 16));
			viewHolder.project_task_urgency_tv.setVisibility(View.VISIBLE);
		} else {
			// Views hidden here are made visible again by the first branch.
			viewHolder.project_task_tixing.setVisibility(View.GONE);
			viewHolder.project_task_urgency_tv.setVisibility(View.GONE);
		}

		// Period codes 0 to 4 each pick a fixed label; any other code leaves the previous text.
		if (task.getPeriodNum().equals("0")) {
			viewHolder.project_task_period.setText("正常");
		} else if (task.getPeriodNum().equals("1")) {
			viewHolder.project_task_period.setText("每周");
		} else if (task.getPeriodNum().equals("2")) {
			viewHolder.project_task_period.setText("每月");
		} else if (task.getPeriodNum().equals("3")) {
			viewHolder.project_task_period.setText("每季");
		} else if (task.getPeriodNum().equals("4")) {
			viewHolder.project_task_period.setText("每年");
		}

		// A new listener is set on each bind and captures this call's position, so a recycled row
		// reports the position it was last bound to.
		viewHolder.tasklist_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onItemClick.onItemClick(position);
			}
		});

		return convertView;
	}

	/**
	 * A non-static inner class: it inflates with the enclosing adapter's context, so it can only
	 * be created through an adapter instance.
	 */
	public class Holder {

		public View view;
		public TextView project_taskitem_catalog = null;
		public ImageView projecttask_single_image = null;
		public TextView project_task_name = null;
		public TextView project_task_state;
		public TextView project_task_createday_tv;
		public TextView project_task_from_tv;
		public TextView project_subtask_total_tv;
		public RelativeLayout tasklist_rl;
		public TextView project_task_tixing;
		public TextView project_task_period;
		public TextView project_task_urgency_tv;
		public TextView task_count_tv;

		public Holder() {
			// Inflated with no parent, so the row is not attached here; the list view adds it
			// after getView returns it.
			view = LayoutInflater.from(context).inflate(
					R.layout.project_task_item, null);
			tasklist_rl = (RelativeLayout) view.findViewById(R.id.tasklist_rl);
			projecttask_single_image = (ImageView) view
					.findViewById(R.id.projecttask_single_image);
			project_task_name = (TextView) view
					.findViewById(R.id.project_task_name);
			project_taskitem_catalog = (TextView) view
					.findViewById(R.id.project_taskitem_catalog);
			project_task_createday_tv = (TextView) view
					.findViewById(R.id.project_task_createday_tv);
			project_task_from_tv = (TextView) view
					.findViewById(R.id.project_task_from_tv);
			project_task_state = (TextView) view
					.findViewById(R.id.project_task_state);
			project_subtask_total_tv = (TextView) view
					.findViewById(R.id.project_subtask_total_tv);
			project_task_tixing = (TextView) view
					.findViewById(R.id.project_task_tixing);
			project_task_period = (TextView) view
					.findViewById(R.id.project_task_period);
			project_task_urgency_tv = (TextView) view
					.findViewById(R.id.project_task_urgency_tv);
			task_count_tv = (TextView) view.findViewById(R.id.task_count_tv);

		}

	}

	public interface OnItemClick {
		public void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}

}
