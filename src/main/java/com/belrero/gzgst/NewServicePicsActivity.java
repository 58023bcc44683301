package com.belrero.gzgst;

/**
 * 服务区详情的"图集"标签页，即ServicePicsActivity
 */
public class NewServicePicsActivity extends ServicePicsActivity {
}
