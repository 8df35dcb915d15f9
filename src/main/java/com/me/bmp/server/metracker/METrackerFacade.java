/*
 * Reads a module name and a page name from a JSON request and passes them to the evaluator API,
 * which adds or increments a click count for trial users.
 */
package com.me.bmp.server.metracker;

import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class METrackerFacade {

    public void updateModule(JSONObject jsonObject) throws JSONException {
        EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
        // getString throws JSONException when a key is absent, and both reads happen before the
        // evaluator call, so nothing is counted unless both keys are present.
        String moduleName = jsonObject.getString("module_name");
        String pageName = jsonObject.getString("page_name");
        evaluatorApi.addOrIncrementClickCountForTrialUsers(moduleName, pageName);
    }
}
