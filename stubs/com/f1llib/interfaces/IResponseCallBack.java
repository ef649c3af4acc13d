// Replacement for the project's private com.f1llib library: the callback of a RequestHelper request.
package com.f1llib.interfaces;

import com.f1llib.requestdata.FProtocol;

public interface IResponseCallBack {

    void resultDataSuccess(int requestCode, String data);

    void resultDataMistake(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String message);
}
