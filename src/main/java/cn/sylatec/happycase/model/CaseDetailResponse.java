/*
 * Response wrapper holding one case detail under the message field.
 */
package cn.sylatec.happycase.model;

public class CaseDetailResponse {
    public CaseDetail message;
}
