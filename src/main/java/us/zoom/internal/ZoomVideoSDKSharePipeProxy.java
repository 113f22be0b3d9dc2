/*
 * Raw-data pipe proxy for shared content: both constructors pass their arguments straight to the
 * base class, and the raw-data type is always share.
 */
package us.zoom.internal;

import us.zoom.sdk.ZoomVideoSDKRawDataType;

public class ZoomVideoSDKSharePipeProxy extends ZoomVideoSDKRawDataPipeProxy {
    public ZoomVideoSDKSharePipeProxy(ZoomVideoSDKUserImpl _shareUser) {
        super(_shareUser);
    }

    public ZoomVideoSDKSharePipeProxy(ZoomVideoSDKUserImpl _shareUser, long _pipe, long _doc) {
        super(_shareUser, _pipe, _doc);
    }

    @Override
    public ZoomVideoSDKRawDataType getRawdataType() {
        return ZoomVideoSDKRawDataType.RAW_DATA_TYPE_SHARE;
    }
}
