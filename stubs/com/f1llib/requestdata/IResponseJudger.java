// Replacement for the project's private com.f1llib library: decides whether an answer counts as success.
package com.f1llib.requestdata;

public interface IResponseJudger {

    boolean judge(String data);
}
