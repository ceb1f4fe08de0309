/*
 * Starts the full web app on a random port and calls it over HTTP through TestRestTemplate. GET
 * /decode with a raw monitor line answers OK~ and leads to an LCD row for the sender. The OpenAPI
 * JSON and the Swagger UI page are then fetched.
 */
package com.ixvitro.user.web;

import static org.assertj.core.api.Assertions.assertThat;

import com.ixvitro.user.LcdTest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Job 8: GET /decode feeds a packet to the decoder, and the Swagger UI lists the endpoint.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {"kiss.enable=false",
    "alert.call-sign=ZZ0ZZ"})
class TestContellorTest extends LcdTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void decodesAndIsListed() throws InterruptedException {
        String code = "[0] N0CALL-7>APK004,WIDE1-1::BG1ABC-9 :Hi there{5";
        // Passing the packet as the {code} URI variable gets its brackets, colons and braces
        // encoded.
        assertThat(rest.getForObject("/decode?code={code}", String.class, code)).isEqualTo("OK~");
        LCD.await("LCD_0000 N0CALL~7", 10);
        // The API docs must list /decode along with its Chinese tag, operation and parameter
        // texts.
        assertThat(rest.getForObject("/v3/api-docs", String.class)).contains("\"/decode\"", "测试模块", "测试解码",
            "APRS数据包");
        assertThat(rest.getForObject("/swagger-ui/index.html", String.class)).contains("swagger-ui");
    }
}
