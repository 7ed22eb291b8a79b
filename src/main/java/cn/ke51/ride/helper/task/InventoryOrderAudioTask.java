/*
 * Approves an inventory order with status "pass" and then polls the server's task schedule until
 * the audit job finishes. The audit call returns a task id. Each loop pass waits one second and
 * then queries that id. Subclasses receive either ok when the status reports completion, or
 * process with a percentage after each unfinished poll, both through runOnMainThread. If no
 * completion is seen within the loop, the task ends with an error.
 */
package cn.ke51.ride.helper.task;

import cn.ke51.ride.helper.bean.result.OrderAuditResult;
import cn.ke51.ride.helper.bean.result.QueryAuditTaskResult;
import cn.ke51.ride.helper.net.http.HttpManager;

import retrofit2.Response;

public abstract class InventoryOrderAudioTask extends Task {

    private String no;

    public InventoryOrderAudioTask(String no) {
        this.no = no;
    }

    @Override
    public void exec() throws Exception {
        Response<OrderAuditResult> response = HttpManager.getTp5Api().inventoryOrderAudit(map("no", no).add("status", "pass")).execute();

        if (!response.isSuccessful()) {
            error(response.message());
        }
        OrderAuditResult result = response.body();
        if (!result.isSucceed()) {
            error(result);
        }

        // The audit reply carries the id of the server-side job, which every poll below queries.
        String taskId = result.result;

        // i runs from 0 to 30 inclusive, so there are up to 31 polls, each after a one-second
        // sleep, giving roughly 31 seconds at most.
        for (int i = 0; i <= 30; i++) {
            sleep(1000);
            Response<QueryAuditTaskResult> resultResponse = HttpManager.getTp5Api().getTaskSchedule(map("id", taskId)).execute();

            if (!resultResponse.isSuccessful()) {
                error("查询审核结果失败，请稍后再试：" + resultResponse.message());
            }

            QueryAuditTaskResult queryAuditTaskResult = resultResponse.body();

            if (!queryAuditTaskResult.isSucceed()) {
                error(queryAuditTaskResult);
            }

            QueryAuditTaskResult.Result schedule = queryAuditTaskResult.result;

            // Only this exact status string counts as finished. Any other value falls through to a
            // progress report.
            if (schedule.status.equals("已完成")) {
                runOnMainThread(this::ok);
                return;
            }
            runOnMainThread(() -> {
                // A total of zero reports 0 instead of dividing by zero.
                if (schedule.total_number == 0) {
                    process(0);
                } else {
                    // Integer percentage rounded down. For example, 7 of 20 done gives 7*100/20 =
                    // 35.
                    process(schedule.success_number * 100 / schedule.total_number);
                }
            });
        }

        error("尝试次数过多，请稍后再查询结果");


    }

    public abstract void ok();

    public abstract void process(int progress);
}
