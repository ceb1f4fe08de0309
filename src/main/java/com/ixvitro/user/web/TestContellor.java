/*
 * Exposes a GET endpoint that passes an APRS packet string to the injected service for decoding
 * and replies "OK~" once that call returns.
 */
package com.ixvitro.user.web;

import com.ixvitro.user.service.KissService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "测试模块")
@RestController("test")
public class TestContellor {
    @Autowired
    private KissService ks;

    @ApiOperation("测试解码")
    @GetMapping("/decode")
    @ApiImplicitParam(name = "code", value = "APRS数据包", required = true)
    public ResponseEntity<String> decode(String code) {
        // Any value this call returns is ignored, so the response never reflects the decode.
        ks.decodeAprs(code);
        return ResponseEntity.ok("OK~");
    }
}
