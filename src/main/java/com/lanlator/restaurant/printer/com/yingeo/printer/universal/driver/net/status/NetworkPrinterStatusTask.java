/*
 * Checks whether each configured network printer can be reached and reports every result through
 * an IConnectCallBack. A subclass supplies the list via findConfiguration, and execute hands each
 * entry to a fresh NetworkPrinterStatusWatcher, which probes it on its own thread. The two static
 * helpers build error results with status 1: code 1000 when there is no list, and code 999 when an
 * entry lacks an ip or port.
 */
package com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.net.status;

import com.lanlator.restaurant.printer.com.yingeo.printer.universal.driver.base.Log;
import com.lanlator.restaurant.printer.com.yingeo.printer.universal.util.CollectionUtil;

import java.util.List;

public abstract class NetworkPrinterStatusTask {
    private static final String TAG = "NetworkPrinterStatusTas";
    /**
     * 需要去子类实现，查询网络打印机配置
     */
    protected abstract List<Configuration> findConfiguration();

    /**
     * 外部调用网络打印机状态
     */
    public void execute(NetworkPrinterStatusWatcher.IConnectCallBack callBack){
        List<Configuration> configurations = findConfiguration();
        if(CollectionUtil.isEmpty(configurations)){
            Log.d(TAG, "网络打印机状态检测任务 ### 网络打印机配置列表为空...");
            createNoConfigurationMessage(callBack);
            return ;
        }
        for (int i = 0; i < configurations.size(); i++) {
            Configuration configuration = configurations.get(i);
            // Marks every entry but the last. For three entries hasNext is true, true, false. It
            // reflects list position only, because the watchers report from separate threads in no
            // fixed order.
            configuration.setHasNext(i < (configurations.size() - 1));
            new NetworkPrinterStatusWatcher().watch(configuration,callBack);
        }
    }

    /**
     * 当前未设置网络打印机配置
     */
    public static void createNoConfigurationMessage(NetworkPrinterStatusWatcher.IConnectCallBack callBack) {
        final Configuration configuration = new Configuration();
        configuration.setStatus(1);
        configuration.setErrorCode(1000);
        configuration.setErrorMessage("没有网络打印机配置");
        if (null != callBack) {
            callBack.onError(configuration);
        }
    }

    /**
     * 配置异常，比如配置当中ip或port缺失
     */
    public static void createConfigurationExceptionMessage(Configuration configuration, NetworkPrinterStatusWatcher.IConnectCallBack callBack) {
        configuration.setStatus(1);
        configuration.setErrorCode(999);
        configuration.setErrorMessage("打印机配置异常");
        if (null != callBack) {
            callBack.onError(configuration);
        }
    }

}
