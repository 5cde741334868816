{
  "comment": "Tells the customer about an order",
  "input": [{"name": "orderId", "type": "string"}, {"name": "email", "type": "string"}],
  "output": [{"name": "sent", "type": "boolean"}]
}
