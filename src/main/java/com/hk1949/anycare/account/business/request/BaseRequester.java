package com.hk1949.anycare.account.business.request;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts forms to the server and keeps the pending requests until they answer or are cancelled.
 */
abstract class BaseRequester {
    protected final DataParser dataParser = DataParserFactory.getDataParser();
    private final List<JsonRequestProxy> requests = new ArrayList<>();

    interface Reply {
        void onData(String data);

        void onFail(Exception e);
    }

    /**
     * Posts the fields (name, value, name, value...). The data of a "success" reply goes to onData;
     * otherwise onFail gets the server's message, or none when the server could not be reached.
     */
    protected void post(String url, final Reply reply, String... fields) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        final JsonRequestProxy rq = new JsonRequestProxy(url);
        requests.add(rq);
        rq.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String json) {
                requests.remove(rq);
                if ("success".equals(dataParser.getValue(json, "result", String.class))) {
                    reply.onData(dataParser.getValue(json, "data", String.class));
                } else {
                    reply.onFail(new Exception(dataParser.getValue(json, "message", String.class)));
                }
            }

            @Override
            public void onResponseError(String errMsg) {
                requests.remove(rq);
                reply.onFail(new Exception());
            }

            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
        rq.post(form);
    }

    public void cancelAllRequest() {
        for (JsonRequestProxy rq : requests) {
            rq.cancel();
        }
        requests.clear();
    }
}
