package com.fenvetra.ee.controller.api.constants;

import com.fenvetra.ee.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.ui.codegen.annotations.UiCodeGen;

/**
 * Object Type
 *
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum EntityType {
    /**
     * Account Entity
     */
    ACCOUNT,
    /**
     * Agent Configuration Entity
     */
    AGENT_CONFIGURATION,
    /**
     * All Entity
     */
    ALL,
    /**
     * Application Entity
     */
    APPLICATION,
    /**
     * Application Component Entity
     */
    APPLICATION_COMPONENT,
    /**
     * Application Component Node Entity
     */
    APPLICATION_COMPONENT_NODE,
    /**
     * Application Diagnostic Data Entity
     */
    APPLICATION_DIAGNOSTIC_DATA,
    /**
     * Mobile Application Entity
     */
    MOBILE_APPLICATION,
    /**
     * Automatic Leak Detection Entity
     */
    AUTOMATIC_LEAK_DETECTION,
    /**
     * Backend Entity
     */
    BACKEND,
    /**
     * Backend Discovery Config Entity
     */
    BACKEND_DISCOVERY_CONFIG,
    /**
     * Business Transaction Entity
     */
    BUSINESS_TRANSACTION,
    /**
     * Business Transaction Group Entity
     */
    BUSINESS_TRANSACTION_GROUP,
    /**
     * Call Graph Config Entity
     */
    CALL_GRAPH_CONFIGURATION,
    /**
     * Custom Exit Point Definition Entity
     */
    CUSTOM_EXIT_POINT_DEFINITION,
    /**
     * Custom Match Point Definition Entity
     */
    CUSTOM_MATCH_POINT_DEFINITION,
    /**
     * Custom Memory Structure Entity
     */
    CUSTOM_MEMORY_STRUCTURE,
    /**
     * Dashboard Entity
     */
    DASHBOARD,
    /**
     * Error Entity
     */
    ERROR,
    /**
     * Error Config Entity
     */
    ERROR_CONFIGURATION,

    /**
     * Per-platform error configuration types sit beside the generic ERROR_CONFIGURATION as
     * separate constants.
     */
    DOT_NET_ERROR_CONFIGURATION,

    PHP_ERROR_CONFIGURATION,

    NODEJS_ERROR_CONFIGURATION,

    PYTHON_ERROR_CONFIGURATION,    
    
    /**
     * EUM Config Entity
     */
    EUM_CONFIGURATION,
    /**
     * Blitz Config Entity
     */
    BLITZ_CONFIGURATION,
    /**
     * Event Entity
     */
    EVENT,
    /**
     * Global Config Entity
     */
    GLOBAL_CONFIGURATION,
    /**
     * Incident Entity
     */
    INCIDENT,
    /**
     * JMX Config Entity
     */
    JMX_CONFIG,
    /**
     * Machine Instance Entity
     */
    MACHINE_INSTANCE,
    /**
     * Memory Config Entity
     */
    MEMORY_CONFIGURATION,
    /**
     * Notification Config Entity
     */
    NOTIFICATION_CONFIG,
    /**
     * Object Instance Tracking Entity
     */
    OBJECT_INSTANCE_TRACKING,
    /**
     * Policy Entity
     */
    POLICY,
    /**
     * Rule Entity
     */
    RULE,
    /**
     * Service Endpoint Definition Entity
     */
    SERVICE_ENDPOINT_DEFINITION,
    /**
     * Service Endpoint Definition Container Entity
     */
    SERVICE_ENDPOINT_DEFINITION_CONTAINER,
    /**
     * SQL Data Gatherer Config Entity
     */
    SQL_DATA_GATHERER_CONFIG,
    /**
     * Stack Trace Entity
     */
    STACK_TRACE,
    /**
     * Thread Task Entity
     */
    THREAD_TASK,
    /**
     * Transaction Match Point Config Entity
     */
    TRANSACTION_MATCH_POINT_CONFIG,
    /**
     * User Entity
     */
    USER,

    GROUP,

    ACCOUNT_ROLE,

    WORKFLOW,

    /**
     * The spelling of this name is part of the constant; renaming it changes name() and valueOf()
     * results for stored or sent values.
     */
    WORKFLOW_EXCUTION,
    /**
     * POJO data gatherer config
     */
    POJO_DATA_GATHERER_CONFIG,

    HTTP_REQUEST_DATA_GATHERER_CONFIG,
        /**
     * Base page Entity
     */
    BASE_PAGE,
    /**
     * iFrame page Entity
     */
    IFRAME,
    /**
     * Virtual page  Entity
     */
    VIRTUAL_PAGE,
    /**
     * AJAX request Entity
     */
    AJAX_REQUEST,
    /**
     * Synthetic Reference Entity
     */
    SYNTH_JOB_REF,
    /**
     * Mobile Network Request Entity
     */
    MOBILE_NETWORK_REQUEST,
    /**
     * Service Endpoint Entity
     */
    SERVICE_END_POINT,
    
    /**
     * Entries from here on follow no alphabetical order; new constants have been appended.
     * Inserting one mid-list shifts the ordinal of every later constant.
     */
    INFO_POINT,
    /**
     * Metric Baseline Entity
     */
    METRIC_BASELINE,
    /**
     * DB Server Entity
     */
    DB_SERVER,
    /**
     * .NET agent config entity
     */
    DOT_NET_AGENT_CONFIG,
    /**
     * .NET Machine config entity
     */
    DOT_NET_MACHINE_CONFIG,
    /**
     * Action Plan Entity
     */
    ACTION,
    /**
     * Action Suppression Entity
     */
    ACTION_SUPPRESSION,
    /**
     * Event Reactor Entity
     */
    EVENT_REACTOR,
    /**
     * Remote Services Entity
     */
    REMOTE_SERVICES,

    /**
     * HTTP_REQUEST_ACTION_PLAN_CONFIG and HTTP_REQUEST_ACTION further down are distinct constants
     * and are not interchangeable.
     */
    HTTP_REQUEST_ACTION_PLAN_CONFIG,
    
    HTTP_REQUEST_ACTION_MEDIA_TYPE_CONFIG,
    /**
     * Mobile Device Entity
     */
    MOBILE_DEVICE,
    /**
     * Hotspot Definition Entity
     */
    HOTSPOT_DEFINITION,
    /**
     * Hotspot Definition Container Entity
     */
    HOTSPOT_DEFINITION_CONTAINER,
    /**
     * JMX Instance Name Entity
     */
    JMX_INSTANCE_NAME,
    
    CUSTOM_EMAIL_ACTION_PLAN_CONFIG,
    /**
     * SERVICE_ENDPOINT_MATCH_CONFIG Entity
     * Note that ServiceEndpoint Entity has already been added
     */
    SERVICE_ENDPOINT_MATCH_CONFIG,
    /**
     * Metric entity
     */
    METRIC,
    /**
     * Network Element entity
     */
    NETWORK_ELEMENT,
    
    RUBY_ERROR_CONFIGURATION,
    //LOOKOUT ACCOUNT CONFIG
    /**
    * Lookout Account config
    */
    ANALYTICS_HIERARCHICAL_CONFIGURATION,
    ANALYTICS_DASHBOARD,

    //DB_MONITOR
    DB_MONITOR_CONFIG,
    
    TRANSACTION_MATCH_EXCLUDE_RULE,
    
    ANALYTICS_DYNAMIC_SERVICE_HIERARCHICAL_CONFIGURATION,
    IDENTITY,
    /**
     * Kept as its own constant next to ANALYTICS_DASHBOARD, so the two dashboard kinds never share
     * a value.
     */
    ANALYTICS_DASHBOARD_LEGACY,
    UNIVERSAL_AGENT,

    //DBMON
    DBMON_COLLECTOR_DATA,
    DBMON_ACCOUNT_CONFIGURATION,
    DBMON_ACCOUNT_DATA,

    SCHEDULED_REPORT,
    APPLICATION_CONFIGURATION,

    JIRA_OAUTH_CONFIG,

    // New alert and respond api model entities.
    // the names for some of these entities may
    // be a bit confusing.
    SIM_MACHINE,
    NETWORK_LINK,
    FLOWGROUP,
    CONTROLLER_INSTANCE,

    FEDERATED_ENTITY,
    FEDERATED_ACCOUNT,
    FEDERATED_APPLICATION,
    FEDERATED_COMPONENT,
    FEDERATED_BT,

    UNMAPPED_FLOWGROUP,

    LICENSE_RULE,

    MEMORY,
    COLLECTIONS,
    /**
     * SERVICE_ENDPOINT is a different constant from SERVICE_END_POINT earlier; valueOf matches the
     * exact spelling.
     */
    SERVICE_ENDPOINT,
    TRACKED_OBJECT,
    CUSTOM_CACHE_CONFIGURATION,
    ASYNC_TRANSACTION_CONFIG,
    BUSINESS_TRANSACTION_CONFIG,

    SMS_ACTION,
    EMAIL_ACTION,
    CUSTOM_ACTION,
    THREAD_DUMP_ACTION,
    RUN_LOCAL_SCRIPT_ACTION,
    DIAGNOSTIC_SESSION_ACTION,

    WORKFLOW_ACTION,
    JIRA_ACTION,
    HTTP_REQUEST_ACTION,
    LDAP_CONFIGURATION,
    ACTION_SUPPRESSION_WINDOW,

    // SAML Config
    SAML_CONFIGURATION,

    PLATFORM_DASHBOARD,

    //AWS Elastic Load Balancer
    AWS_ELASTIC_LOAD_BALANCER,

    /**
     * DASHBOARD_V4 and PLATFORM_DASHBOARD are separate values from the earlier DASHBOARD.
     */
    DASHBOARD_V4,
    
    ANOMALY_DETECTION_CONFIG,
    
    ANOMALY,

    ALERTING_TEMPLATE,
    
    // entity type for database monitoring agent
    DB_AGENT,
    
    // Action Suppression Recurring Schedule
	ACTION_SUPPRESSION_RECURRING_SCHEDULE,
    /**
     * The license constants are grouped here next to the older LICENSE_RULE entry further up the
     * list.
     */
    LICENSE_HOST,
    LICENSE_ACCOUNT,
	LICENSE_ALLOCATION,
	DBMON_CUSTOM_METRIC,

	/*
	 * Lookout Types
	 */
    ANALYTICS_METRIC,
	ANALYTICS_SAVED_SEARCH,
	ANALYTICS_BUSINESS_JOURNEY,
	ANALYTICS_XLM,
	ANALYTICS_LOG_SOURCE,
    ANALYTICS_AGENT_SCOPE,
	ANALYTICS_API_KEY,

	/*
	 * Identity datamodel
	 */
	IDENTITY_SAML_CONFIGURATION,

	/*
    mtls - mutual tls configuration data model
     */
	MTLS,
}
