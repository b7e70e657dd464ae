/*
 * Builds the HTTP client and the three requests sent to a broker's audit endpoint. Each URL is the
 * broker URL followed by a fixed path. Start and status bodies are the request object written as
 * JSON by one shared Jackson mapper; because getBrokerUrl is marked @JsonIgnore on those requests,
 * the URL stays out of the body. Sending the requests and reading the answers is left to the
 * caller.
 */
package kafka.durability.ondemand;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The HTTP client of the brokers' audit REST endpoint, and its requests: a start and a status
 * are posted with the request as JSON, a stop is a get.
 */
public final class OnDemandAuditJobUtil {
    /**
     * One mapper is shared by every call; a Jackson ObjectMapper may be used from several threads
     * once it is configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * The same 10 seconds bounds connecting, waiting for a pooled connection and each socket read.
     */
    private static final int TIMEOUT_MS = 10_000;
    static final String START_PATH = "/v1/audit/start";
    static final String STATUS_PATH = "/v1/audit/status";
    static final String STOP_PATH = "/v1/audit/stop";

    private OnDemandAuditJobUtil() {
    }

    public static CloseableHttpClient buildHttpClient() {
        // The client is a CloseableHttpClient, so whoever builds it must close it.
        return HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setConnectionRequestTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build()).build();
    }

    public static HttpPost buildKafkaHttpRequest(StartAuditJobRequest request) throws JsonProcessingException {
        return post(request.getBrokerUrl() + START_PATH, request);
    }

    public static HttpPost buildKafkaHttpRequest(GetAuditJobStatusRequest request) throws JsonProcessingException {
        return post(request.getBrokerUrl() + STATUS_PATH, request);
    }

    /**
     * A stop has no body, so StopAuditJobRequest is never serialized.
     */
    public static HttpGet buildKafkaHttpRequest(StopAuditJobRequest request) {
        return new HttpGet(request.getBrokerUrl() + STOP_PATH);
    }

    private static HttpPost post(String url, Object request) throws JsonProcessingException {
        HttpPost post = new HttpPost(url);
        // A JsonProcessingException from writeValueAsString is passed to the caller. A status
        // request, for example, is written with properties "detail" and "broker", taken from
        // isDetail and getBroker.
        post.setEntity(new StringEntity(OBJECT_MAPPER.writeValueAsString(request), ContentType.APPLICATION_JSON));
        return post;
    }
}
