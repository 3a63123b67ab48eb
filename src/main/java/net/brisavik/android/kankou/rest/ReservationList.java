/*
 * Reads the header of a reservation listing: result code and message, paging counts and member
 * details. The root keeps default strictness, and missing int counts read as 0.
 */
package net.brisavik.android.kankou.rest;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ReservationList {

    @Element(name = "Code", required = false)
    public String code;

    @Element(name = "Message", required = false)
    public String message;

    @Element(name = "NumberOfResults", required = false)
    public int numberOfResults;

    @Element(name = "DisplayFrom", required = false)
    public int displayFrom;

    @Element(name = "DisplayPerPage", required = false)
    public int displayPerPage;

    @Element(name = "CapMemberID", required = false)
    public String capMemberID;

    @Element(name = "Nickname", required = false)
    public String nickname;
}
