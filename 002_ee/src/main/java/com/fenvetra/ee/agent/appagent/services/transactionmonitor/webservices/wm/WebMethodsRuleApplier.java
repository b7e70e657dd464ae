/*
 * Registers the bytecode-instrumentation rules that hook webMethods server classes: outgoing HTTP
 * calls on HttpContext and HTTPTransportSender, incoming requests on the invoke, dispatch, message
 * and trigger handlers, and error-code capture on two of those handlers. The constructor first
 * binds one instance of each of the seven interceptor classes these rules name, taken from the
 * injector. It also builds a separate BCIRuleApplier, which applyRules then drives. applyRules
 * opens a new rule set, adds client, receiver and error rules in that order through the three
 * private helpers, and closes the set. A retransform failure is reported rather than thrown.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceComponent;
import com.fenvetra.ee.agent.appagent.services.bciengine.pojo.util.BCIRuleApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.pojo.util.UnableToRetransformException;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBoot;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBootType;

import java.util.ArrayList;
import java.util.List;

public class WebMethodsRuleApplier extends BCIRuleApplier
{
	/**
	 * Used by applyRules and applyReceiverCorrelationRules; inside the constructor the logger
	 * parameter shadows this field.
	 */
	private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.jdbc.WebMethodsRuleApplier");
	public static final String WM_SERVER_CORRELATION = "com.wm.app.b2b.server.HTTPSOAPHandler";
	/**
	 * Matches only the process overload that takes a single ProtocolState, so other process
	 * overloads on HTTPSOAPHandler get no correlation interceptor.
	 */
	public static final MethodInfo WM_SERVER_CORRELATION_METHOD = new MethodInfo("process",
			new String[]
			{ "com.wm.app.b2b.server.ProtocolState"});
	//To Identify POST Calls	
	public static final String STRING_CLASS = "java.lang.String";
	/**
	 * Method names on HttpContext; applyHTTPRules pairs each with one or more parameter arrays, so
	 * a name alone instruments nothing.
	 */
	public static final String POST_METHOD = "post";
	
	public static final String GET_METHOD = "get";
	public static final String OPTIONS_METHOD = "options";
	
	public static final String DEL_METHOD = "del";
	public static final String DELETE_METHOD = "delete";
	public static final String PUT_METHOD = "put";
	public static final String TRACE_METHOD = "trace";
	public static final String HEAD_METHOD = "head";
	public static final String PATCH_METHOD = "patch";
	
	/**
	 * Shared parameter signatures reused by several verbs in applyHTTPRules; entries are fully
	 * qualified type names, with arrays spelled as in source, such as byte[].
	 */
	public static final String[] SINGLE_STRING_PARAM = {"java.lang.String"};
	public static final String[] STRING_STRING_STRING_PARAMS = {"java.lang.String", "java.lang.String", "java.lang.String"};
	public static final String[] STRING_INPUTSTREAM_STRING_PARAMS = {"java.lang.String", "java.io.InputStream", "java.lang.String"};
	public static final String[] STRING_BYTE_STRING_PARAMS = {"java.lang.String", "byte[]", "java.lang.String"};
	
	public static final String WEB_METHODS_HTTP_TRANSPORT_CLASS = "com.wm.app.b2b.server.wss.HTTPTransportSender";
	public static final String WEB_METHODS_SEND_REQUEST_METHOD = "sendRequest";
	public static final String WEB_METHODS_HTTP_CONTEXT_CLASS = "com.wm.net.HttpContext";
	public static final String COM_WM_APP_B2B_SERVER_HTTPINVOKE_HANDLER = "com.wm.app.b2b.server.HTTPInvokeHandler";
	public static final String COM_WM_APP_B2B_SERVER_PROTOCOL_STATE = "com.wm.app.b2b.server.ProtocolState";
	public static final String COM_WM_APP_B2B_SERVER_CONTENT_HANDLER = "com.wm.app.b2b.server.ContentHandler";
	public static final String COM_WM_LANG_NS_NSNAME = "com.wm.lang.ns.NSName";
	/**
	 * The leading underscore is part of the target method name on HTTPInvokeHandler.
	 */
	public static final String INVOKE_PROCESS_METHOD = "_process";
	
	public static final 	String MESSAGE_PROCESS_METHOD = "process";
	public static final String COM_WM_APP_B2B_SERVER_HTTPMESSAGE_HANDLER="com.wm.app.b2b.server.HTTPMessageHandler";
	public static final String COM_WM_APP_B2B_SERVER_HTTP_DISPATCH="com.wm.app.b2b.server.HTTPDispatch";
	public static final String HTTP_HANDLE_METHOD="handleRequest";
	private static final String COM_WM_APP_B2B_SERVER_DISPATCHER_TRIGGER_TRIGGER = "com.wm.app.b2b.server.dispatcher.trigger.Trigger";
	/**
	 * Trigger.invokeService is matched by name alone in applyReceiverCorrelationRules, so every
	 * overload of it is instrumented.
	 */
	private static final String NATIVE_INVOKE = "invokeService";
	/**
	 * applyRules sends every rule through this instance rather than through the inherited methods.
	 */
	protected final BCIRuleApplier webMethodsRuleApplier;

	public WebMethodsRuleApplier(IADLogger logger, IBCIEngineService bciEngine)
	{
		super(logger, bciEngine);
		//Bind the interceptor instances when the rule applier is created
		ServiceComponent dagger = LifeCycleManager.getInjector();
		// When the injector is not available nothing is bound here, yet the rules below still name
		// the same interceptor classes.
		if (dagger != null) {
			// Each line registers the instance for one interceptor class; together they cover all
			// seven classes referenced by the three rule helpers.
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getWebMethodsTransactionDecorator());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.webMethodsHTTPClientInterceptor());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getWebMethodsServerCorrelationInterceptor());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getWebMethodsHTTPServerInterceptor());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getWebMethodsHttpErrorCodeInterceptor());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getWebMethodsHTTPDispatchInterceptor());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getWebMethodsMessageTriggerInterceptor());
		}
		// Built with the caller's logger and engine, the same ones given to the superclass.
		webMethodsRuleApplier = new BCIRuleApplier(logger, bciEngine);
	}
	
	public void applyRules()
	{
		try
		{
			// Opens a new rule set; every applyInterceptor call up to finishApplyingNewSet belongs
			// to it, so the helpers must run between these two calls.
			webMethodsRuleApplier.startApplyingNewSet();
			
			applyHTTPRules(webMethodsRuleApplier);
			applyReceiverCorrelationRules(webMethodsRuleApplier);
			applyErrorRules(webMethodsRuleApplier);
			
			webMethodsRuleApplier.finishApplyingNewSet();

		}
		catch (UnableToRetransformException e)
		{
			// Reports under this class's simple name plus the method name; when any step in the
			// try throws, finishApplyingNewSet is skipped.
			e.sendError(logger, this.getClass().getSimpleName() + ".applyRules()");
		}
	}

	/*
	 * Rules to create the Web methods receiver tag.
	 */	
	private void applyReceiverCorrelationRules(BCIRuleApplier ruleApplier)
	{
		// Targets HTTPSOAPHandler.process(ProtocolState) with the server correlation interceptor.
		MatchClassNameFilter wmCorrelationFilter = new MatchClassNameFilter(WM_SERVER_CORRELATION, WM_SERVER_CORRELATION_METHOD);
		TransformationRule wmCorrelationRule = new TransformationRule(wmCorrelationFilter, WebMethodsServerCorrelationInterceptor.class);
		
		ruleApplier.applyInterceptor(wmCorrelationRule);
		// Instrumenting the class com.wm.app.b2b.server.HTTPInvokeHandler with rules to 
		// capture the transactions and the response code
		logger.info("Applying Web Methods HTTP Receiver rules");

		// _process is matched by its full three-argument signature; applyErrorRules attaches the
		// error-code interceptor to this same method, so it carries two interceptors.
		MatchClassNameFilter webMethodsFilter = new MatchClassNameFilter(
				COM_WM_APP_B2B_SERVER_HTTPINVOKE_HANDLER,
				new MethodInfo(INVOKE_PROCESS_METHOD, new String[] {
						COM_WM_APP_B2B_SERVER_PROTOCOL_STATE,
						COM_WM_APP_B2B_SERVER_CONTENT_HANDLER,
						COM_WM_LANG_NS_NSNAME })) ;
		
		TransformationRule webMethodsHttpRule = new TransformationRule(
				webMethodsFilter, WebMethodsHTTPServerInterceptor.class);
		
		ruleApplier.applyInterceptor(webMethodsHttpRule);

		// Applying rules to com.wm.app.b2b.server.HTTPDispatch handleRequest method
		MatchClassNameFilter webMethodsFilter1 = new MatchClassNameFilter(
				COM_WM_APP_B2B_SERVER_HTTP_DISPATCH,
				new MethodInfo(HTTP_HANDLE_METHOD,
						new String[] { "boolean" }));
		
		// HTTPDispatch.handleRequest is matched only in its single boolean-parameter form.
		TransformationRule webMethodsHttpRule1 = new TransformationRule(
				webMethodsFilter1,
				WebMethodsHTTPDispatchInterceptor.class);
		ruleApplier.applyInterceptor(webMethodsHttpRule1);
		
		
		// Applying rules to com.wm.app.b2b.server.HTTPMessageHandler process method
		MatchClassNameFilter webMethodsFilter2 = new MatchClassNameFilter(
				COM_WM_APP_B2B_SERVER_HTTPMESSAGE_HANDLER,
				new StringMatchBoot(StringMatchBootType.EQUALS, MESSAGE_PROCESS_METHOD));
		
		
		// HTTPMessageHandler.process is matched by name with an EQUALS string match, so every
		// overload gets the same server interceptor used for HTTPInvokeHandler._process.
		TransformationRule webMethodsHttpRule2 = new TransformationRule(
				webMethodsFilter2,
				WebMethodsHTTPServerInterceptor.class);
		ruleApplier.applyInterceptor(webMethodsHttpRule2);
		
		// Applying rules to com.wm.app.b2b.server.dispatcher.trigger.Trigger invokeService method
		MatchClassNameFilter webMethodsFilter3 = new MatchClassNameFilter(
				COM_WM_APP_B2B_SERVER_DISPATCHER_TRIGGER_TRIGGER,
				new StringMatchBoot(StringMatchBootType.EQUALS, NATIVE_INVOKE));
		
		
		// Trigger.invokeService, matched by name only, gets the message trigger interceptor.
		TransformationRule webMethodsHttpRule3 = new TransformationRule(
				webMethodsFilter3,
				WebMethodsMessageTriggerInterceptor.class);
		ruleApplier.applyInterceptor(webMethodsHttpRule3);
		
	}

	/*
	 * Rules for creating the Web methods exit tag
	 */
	private void applyHTTPRules(BCIRuleApplier ruleApplier)
	{
		//Create all the overloads of the post method
		MethodInfo m1 = new MethodInfo(POST_METHOD, STRING_BYTE_STRING_PARAMS);
		MethodInfo m2 = new MethodInfo(POST_METHOD, STRING_INPUTSTREAM_STRING_PARAMS);
		MethodInfo m3 = new MethodInfo(POST_METHOD, STRING_STRING_STRING_PARAMS);
		// Seventeen signatures are collected in all: three post, one get, one options, two del,
		// two delete, one head, one trace, three put and three patch; the initial capacity of 3
		// just lets the list grow.
		List<MethodInfo> methods = new ArrayList<MethodInfo>(3);
		methods.add(m1);
		methods.add(m2);
		methods.add(m3);
		//Create all the overloads of the get method
		MethodInfo getM1 = new MethodInfo(GET_METHOD, SINGLE_STRING_PARAM);
		methods.add(getM1);
		//Create all the overloads of the options method
		MethodInfo optionsM = new MethodInfo(OPTIONS_METHOD, SINGLE_STRING_PARAM);
		methods.add(optionsM);
		//Create all the overloads of the del method
		MethodInfo delM1 = new MethodInfo(DEL_METHOD, STRING_BYTE_STRING_PARAMS);
		methods.add(delM1);
		MethodInfo delM2 = new MethodInfo(DEL_METHOD, SINGLE_STRING_PARAM);
		methods.add(delM2);
		//Create all the overloads of the delete method
		MethodInfo delM3 = new MethodInfo(DELETE_METHOD, STRING_INPUTSTREAM_STRING_PARAMS);
		methods.add(delM3);
		MethodInfo delM4 = new MethodInfo(DELETE_METHOD, STRING_STRING_STRING_PARAMS);
		methods.add(delM4);
		//Create all the overloads of the head method 
		MethodInfo headM = new MethodInfo(HEAD_METHOD, SINGLE_STRING_PARAM);
		methods.add(headM);
		//Create all the overloads of the trace method
		MethodInfo traceM = new MethodInfo(TRACE_METHOD, SINGLE_STRING_PARAM);
		methods.add(traceM);
		//Create all the overloads of the put method
		MethodInfo putM1 = new MethodInfo(PUT_METHOD, STRING_BYTE_STRING_PARAMS);
		methods.add(putM1);
		MethodInfo putM2 = new MethodInfo(PUT_METHOD, STRING_INPUTSTREAM_STRING_PARAMS);
		methods.add(putM2);
		MethodInfo putM3 = new MethodInfo(PUT_METHOD, STRING_STRING_STRING_PARAMS);
		methods.add(putM3);
		//Create all the overloads of the patch method
		MethodInfo patchM1 = new MethodInfo(PATCH_METHOD, STRING_STRING_STRING_PARAMS);
		methods.add(patchM1);
		MethodInfo patchM2 = new MethodInfo(PATCH_METHOD, STRING_BYTE_STRING_PARAMS);	
		methods.add(patchM2);
		MethodInfo patchM3 = new MethodInfo(PATCH_METHOD, STRING_INPUTSTREAM_STRING_PARAMS);	
		methods.add(patchM3);
		
		// One filter covers every listed HttpContext signature, so adding a verb or overload needs
		// only another entry in methods.
		MatchClassNameFilter wmHTTPClientFilter = new MatchClassNameFilter(WEB_METHODS_HTTP_CONTEXT_CLASS, methods);
		TransformationRule wmHttpClientRule = new TransformationRule(wmHTTPClientFilter, WebMethodsHTTPClientInterceptor.class);
		
		ruleApplier.applyInterceptor(wmHttpClientRule);
	
		// Applying interceptors to sendRequest method of HTTPTransportSender class
		MatchClassNameFilter webMethodsFilter = new MatchClassNameFilter(
				WEB_METHODS_HTTP_TRANSPORT_CLASS,
				new StringMatchBoot(StringMatchBootType.EQUALS, WEB_METHODS_SEND_REQUEST_METHOD));
		
		// sendRequest is matched by name alone, so all its overloads get the decorator, which
		// reads the request context from the fourth argument.
		TransformationRule rule = new TransformationRule(
				webMethodsFilter,
				WebMethodsTransactionDecorator.class);
		ruleApplier.applyInterceptor(rule);
	}

	/*
	 * Rules for creating the error codes when server error occurs
	 */
	private void applyErrorRules(BCIRuleApplier ruleApplier)
	{
	
		// Instrumenting the class com.wm.app.b2b.server.HTTPInvokeHandler with rules to 
		// capture the transactions and the response code
		MatchClassNameFilter webMethodsFilter = new MatchClassNameFilter(
				COM_WM_APP_B2B_SERVER_HTTPINVOKE_HANDLER,
				new MethodInfo(INVOKE_PROCESS_METHOD, new String[] {
						COM_WM_APP_B2B_SERVER_PROTOCOL_STATE,
						COM_WM_APP_B2B_SERVER_CONTENT_HANDLER,
						COM_WM_LANG_NS_NSNAME })) ;
		
		// Repeats the _process signature from applyReceiverCorrelationRules, now with the
		// error-code interceptor; the two lists must match for both interceptors to land on the
		// same method.
		TransformationRule webMethodsHttpRule = new TransformationRule(
				webMethodsFilter, WebMethodsHttpErrorCodeInterceptor.class);
		ruleApplier.applyInterceptor(webMethodsHttpRule);
		
		
		// Applying rules to com.wm.app.b2b.server.HTTPMessageHandler process method
		MatchClassNameFilter webMethodsFilter1 = new MatchClassNameFilter(
				COM_WM_APP_B2B_SERVER_HTTPMESSAGE_HANDLER,
				new StringMatchBoot(StringMatchBootType.EQUALS, MESSAGE_PROCESS_METHOD));
		
		// HTTPMessageHandler.process is again matched by name, adding the error-code interceptor
		// next to the server interceptor.
		TransformationRule webMethodsHttpRule1 = new TransformationRule(
				webMethodsFilter1,
				WebMethodsHttpErrorCodeInterceptor.class);
		ruleApplier.applyInterceptor(webMethodsHttpRule1);
		
	}

}
