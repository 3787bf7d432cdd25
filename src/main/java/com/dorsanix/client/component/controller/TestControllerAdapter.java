/*
 * Builds the route table for TestController on AndServer. The constructor creates one Mapping per
 * endpoint, each with path rules, an HTTP method and optional produce, consume or parameter rules.
 * It stores each Mapping in a LinkedHashMap against a handler object that wraps one shared
 * TestController. The framework reads that table through getMappingMap and the host through
 * getHost, so every entry must be added before the adapter is used. Each path is listed with and
 * without a trailing slash so either form matches, and every handler gets a null CrossOrigin.
 */
package com.dorsanix.client.component.controller;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Mime;
import com.yanzhenjie.andserver.framework.mapping.Pair;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TestControllerAdapter extends MappingAdapter {

    /**
     * Insertion-ordered, so iterating the table yields routes in the order the constructor
     * registers them; each key is a Mapping built fresh for its route.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<Mapping, RequestHandler>();
    /**
     * One controller instance shared by every handler below; the handlers cast it back to
     * TestController to call its methods, so any state it holds is seen by all routes.
     */
    private TestController mHost = new TestController();

    public TestControllerAdapter() {
        // Scratch variables reused for each route; every route assigns new objects to them before
        // use, so no rule carries over from one mapping to the next.
        Mapping tmpMapping = null;
        Path path = null;
        Method method = null;
        Pair param = null;

        tmpMapping = new Mapping();
        path = new Path();
        // {userId} is a path variable: /get/42 matches, and the handler can read userId as 42
        // through getPathVariable.
        path.addRule("/get/{userId}");
        path.addRule("/get/{userId}/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        Mime mime = new Mime();
        // Declares the content type this route produces; several routes below repeat the same rule
        // on a fresh Mime object.
        mime.addRule("application/json;charset=UTF-8");
        tmpMapping.setProduce(mime);
        Addition addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerInfoHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/userInfo");
        path.addRule("/userInfo/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        mime = new Mime();
        mime.addRule("application/json;charset=UTF-8");
        tmpMapping.setProduce(mime);
        addition = new Addition();
        // Only this route carries extra data: its Addition pairs the string "login" with the
        // boolean true, and every other typed array is set explicitly to an empty array. The other
        // routes pass an Addition with nothing set.
        addition.setStringType(new String[]{"login"});
        addition.setBooleanType(new boolean[]{true});
        addition.setIntType(new int[]{});
        addition.setLongType(new long[]{});
        addition.setShortType(new short[]{});
        addition.setFloatType(new float[]{});
        addition.setDoubleType(new double[]{});
        addition.setByteType(new byte[]{});
        addition.setCharType(new char[]{});
        mMappingMap.put(tmpMapping, new TestControllerUserInfoHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/consume");
        path.addRule("/consume/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        Mime consumes = new Mime();
        // Consume rules filter on the request's content type: the leading ! excludes
        // application/xml, while application/json is accepted.
        consumes.addRule("!application/xml");
        consumes.addRule("application/json");
        tmpMapping.setConsume(consumes);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerConsumeHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/produce/");
        path.addRule("/produce");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        Mime produces = new Mime();
        // Written with a space and a lower-case charset, unlike the UTF-8 produce rules on the
        // other routes.
        produces.addRule("application/json; charset=utf-8");
        tmpMapping.setProduce(produces);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerProduceHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/include/");
        path.addRule("/include");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        param = new Pair();
        // Parameter rule that matches only when the name parameter equals 123, so
        // /include?name=123 routes here but /include?name=1 does not.
        param.addRule("name=123");
        tmpMapping.setParam(param);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerIncludeHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/exclude");
        path.addRule("/exclude/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        param = new Pair();
        // Negated form of the /include rule: /exclude?name=1 routes here, while /exclude?name=123
        // does not.
        param.addRule("name!=123");
        tmpMapping.setParam(param);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerExcludeHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        // Two distinct paths, /getName and /mustKey, share one GET handler, and both require a
        // name parameter to be present.
        path.addRule("/getName/");
        path.addRule("/mustKey/");
        path.addRule("/mustKey");
        path.addRule("/getName");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        param = new Pair();
        param.addRule("name");
        tmpMapping.setParam(param);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerGetMustKeyHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/noName");
        path.addRule("/noName/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("GET");
        tmpMapping.setMethod(method);
        param = new Pair();
        // The leading ! requires the name parameter to be absent, the opposite of the rule on the
        // /getName mapping.
        param.addRule("!name");
        tmpMapping.setParam(param);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerNoNameHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/login");
        path.addRule("/login/");
        tmpMapping.setPath(path);
        method = new Method();
        // From this route on, every mapping uses POST instead of GET.
        method.addRule("POST");
        tmpMapping.setMethod(method);
        mime = new Mime();
        mime.addRule("application/json;charset=UTF-8");
        tmpMapping.setProduce(mime);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerLoginHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/upload");
        path.addRule("/upload/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        mime = new Mime();
        mime.addRule("application/json;charset=UTF-8");
        tmpMapping.setProduce(mime);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerUploadHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/postName/");
        // /mustKey also appears in the GET mapping above; the POST method rule set next is what
        // sends each request to the right handler.
        path.addRule("/mustKey/");
        path.addRule("/postName");
        path.addRule("/mustKey");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        param = new Pair();
        param.addRule("name");
        tmpMapping.setParam(param);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerPostMustKeyHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/formPart/");
        path.addRule("/formPart");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerForPartHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/jsonBody/");
        path.addRule("/jsonBody");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerJsonBodyHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/listBody");
        path.addRule("/listBody/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        addition = new Addition();
        // Served by a separate handler class from /jsonBody, so the two paths can behave
        // differently.
        mMappingMap.put(tmpMapping, new TestControllerJsonBodyHandler1(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/getAppProxyData");
        path.addRule("/getAppProxyData/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        addition = new Addition();
        // /getAppProxyData is served by TestControllerWindowProxyHandler, whose class name does
        // not follow the path; /getLocalData below uses the same handler design.
        mMappingMap.put(tmpMapping, new TestControllerWindowProxyHandler(mHost, tmpMapping, addition, null));
        tmpMapping = new Mapping();
        path = new Path();
        path.addRule("/getLocalData");
        path.addRule("/getLocalData/");
        tmpMapping.setPath(path);
        method = new Method();
        method.addRule("POST");
        tmpMapping.setMethod(method);
        addition = new Addition();
        mMappingMap.put(tmpMapping, new TestControllerGetLocalDataHandler(mHost, tmpMapping, addition, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        // Returns the live map, not a copy, so the framework sees exactly what the constructor
        // stored.
        return mMappingMap;
    }

    @Override
    protected TestController getHost() {
        // Narrows the return type to TestController, the same instance every handler was built
        // with.
        return mHost;
    }

}
