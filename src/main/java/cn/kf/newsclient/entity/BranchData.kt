package cn.kf.newsclient.entity

//用来存放分支的信息
data class BranchData(val data:List<BranchBean>)
