// Stand-in for the QQ open SDK (com.tencent.tauth): a failed request (the stand-in reports none).
package com.tencent.tauth;

public class UiError {
}
