package com.zalvovan.columbus;

import com.zalvovan.columbus.attendance.AttendanceController;

import java.util.List;

/**
 * 출석부 정보를 갖고 있는 데이터 객체
 */
public class Attendance {
    /**
     * Only onClose uses this controller, so an Attendance built with a null controller throws when
     * it is closed.
     */
    private AttendanceController controller;

    protected String attendanceBookCd;
    protected String attendanceBookVersion;
    protected int maxSlot;
    protected int lastSlot;
    /**
     * When the server reports a previous status with the same book code and reset count,
     * AttendanceController fills this with 1..preLastSlot. Otherwise the list stays empty.
     */
    protected List<Integer> markedSlotList;
    /**
     * This is set to true when the previous and current last slot are equal. A cached list that is
     * handed out again also forces it to true on its first entry.
     */
    protected boolean animated;
    /**
     * This becomes true only when a previous status exists but its book code or reset count
     * differs from the current one.
     */
    protected boolean resetted;
    protected String lastSlotExpiresDate;
    /**
     * This is derived as expireDate minus effectiveTerm seconds. For example, an expiry of
     * 10,000,000 ms with a term of 3600 gives a start of 6,400,000 ms.
     */
    protected String startDate;
    protected String expiresDate;

    public Attendance(AttendanceController controller) {
        this.controller = controller;
    }

    /**
     * 출석부 ID값 반환
     */
    public String getAttendanceBookCd() {
        return attendanceBookCd;
    }

    /**
     * 출석부 ID값 설정
     * @param attendanceBookCd
     */

    public void setAttendanceBookCd(String attendanceBookCd) {
        this.attendanceBookCd = attendanceBookCd;
    }

    /**
     * 출석부 버전 반환
     */
    public String getAttendanceBookVersion() {
        return attendanceBookVersion;
    }

    /**
     * 출석부 버전 설정
     * @param attendanceBookVersion
     */
    public void setAttendanceBookVersion(String attendanceBookVersion) {
        this.attendanceBookVersion = attendanceBookVersion;
    }

    /**
     * 출석부 전체 슬롯 개수를 반환
     */
    public int getMaxSlot() {
        return maxSlot;
    }

    /**
     * 출석부 슬롯 개수 설정
     * @param maxSlot
     */
    public void setMaxSlot(int maxSlot) {
        this.maxSlot = maxSlot;
    }

    /**
     * 출석부 신규 슬롯에 대한 애니메이션 필요 여부를 반환
     * @return true: 애니메이션 필요, false: 애니메이션 불필요
     */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * 출석부 신규 슬롯에 대한 애니메이션 여부를 설정
     * @param animated
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * 출석부 진행 슬롯 개수를 반환
     */
    public int getLastSlot() {
        return lastSlot;
    }

    /**
     * 출석부 진행 슬롯 개수를 설정
     * @param lastSlot
     */
    public void setLastSlot(int lastSlot) {
        this.lastSlot = lastSlot;
    }

    /**
     * 기 출석체크 된 슬롯 번호 리스트를 반환
     */
    public List<Integer> getMarkedSlotList() {
        return markedSlotList;
    }

    /**
     * 기 출석체크 된 슬롯 번호 리스트를 설정
     * @param markedSlotList
     */
    public void setMarkedSlotList(List<Integer> markedSlotList) {
        this.markedSlotList = markedSlotList;
    }

    /**
     * 출석 리셋 여부를 반환
     * @return true: 리셋 됨, false: 리셋 되지 않음
     */
    public boolean isResetted() {
        return resetted;
    }

    /**
     * 출석 리셋 여부를 설정
     * @param resetted
     */
    public void setResetted(boolean resetted) {
        this.resetted = resetted;
    }

    /**
     * 마지막 진행중인 슬롯의 만료 시간을 반환
     */
    public String getLastSlotExpiresDate() {
        return lastSlotExpiresDate;
    }

    /**
     * 마지막 진행중인 슬롯의 만료 시간을 설정
     * @param lastSlotExpiresDate
     */
    public void setLastSlotExpiresDate(String lastSlotExpiresDate) {
        this.lastSlotExpiresDate = lastSlotExpiresDate;
    }

    /**
     * 출석 시작 시간을 반환
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 출석 시작 시간을 설정
     * @param startDate
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * 출석 만료 시간을 반환
     */
    public String getExpiresDate() {
        return expiresDate;
    }

    /**
     * 출석 만료 시간을 설정
     * @param expiresDate
     */
    public void setExpiresDate(String expiresDate) {
        this.expiresDate = expiresDate;
    }

    /**
     * 출석부가 닫혔을 때 호출합니다. 플러그인에서만 사용할 수 있습니다.
     */
    public void onClose() {
        // The close log is sent through the owning controller. That log uses the controller's last
        // impress time, not any state held on this object.
        controller.onClose(this);
    }
}
