package app.endpoints;

import com.calrerix.BigSchedules.entities.NetworkLogsBean;

import d.h0;

import g.a0.o;

public interface NetworkLogService {

    /**
     * Takes one NetworkLogsBean per call; "newApiLog" is the only name declared here.
     */
    @o("newApiLog")
    g.d_2<h0> postNetworkLog(@g.a0.a_2 NetworkLogsBean networkLogsBean);
}
