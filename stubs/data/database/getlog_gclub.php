{"status": "200", "data": [
  {"tableId": 1, "table_name": "A1", "tableName": "A1", "dealerName": "Dealer 1", "records": "pbpbpbbbpp", "remaining": 12, "cards": "", "status": "open"},
  {"tableId": 2, "table_name": "A2", "tableName": "A2", "dealerName": "Dealer 2", "records": "ptppppbpppbbb", "remaining": 20, "cards": "", "status": "open"},
  {"tableId": 3, "table_name": "A3", "tableName": "A3", "dealerName": "Dealer 3", "records": "ppppppp", "remaining": 7, "cards": "", "status": "open"}
]}
